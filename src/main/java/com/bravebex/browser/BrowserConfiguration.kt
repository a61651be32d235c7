package com.bravebex.browser

/**
 * Size in pixels of the browser's surface.
 */
class BrowserConfiguration(val width: Int, val height: Int)
