/* Stands in for the portal's promise.js. */
