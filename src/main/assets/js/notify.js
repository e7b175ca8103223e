/* Stands in for the portal's notify.js. */
