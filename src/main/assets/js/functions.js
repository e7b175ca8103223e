/* Stands in for the portal's functions.js. */
