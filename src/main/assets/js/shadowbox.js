/* Stands in for the portal's shadowbox.js. */
