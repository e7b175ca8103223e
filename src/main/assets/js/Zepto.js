/* Stands in for the portal's Zepto.js. */
