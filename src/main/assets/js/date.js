/* Stands in for the portal's date.js. */
