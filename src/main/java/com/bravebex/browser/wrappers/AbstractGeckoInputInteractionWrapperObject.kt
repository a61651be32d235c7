/*
 * Declares how pointer input reaches a page: touch, move, hover and scroll events given as float
 * values, aimed at the BrowserSession set through setBrowserSession.
 */
package com.bravebex.browser.wrappers

import androidx.annotation.Keep

import com.bravebex.browser.BrowserSession

abstract class AbstractGeckoInputInteractionWrapperObject {
    @Keep
    abstract fun sendMoveEvent(x: Float, y: Float, isDown: Boolean)
    @Keep
    abstract fun sendTouchDownEvent(x: Float, y: Float)
    @Keep
    abstract fun sendTouchUpEvent(x: Float, y: Float)
    @Keep
    abstract fun sendHoverEnterEvent(x: Float, y: Float)
    @Keep
    abstract fun sendHoverExitEvent(x: Float, y: Float)
    @Keep
    abstract fun sendScrollEvent(scrollX: Float, scrollY: Float)
    /**
     * Accepts null, which BrowserWrapperObject passes when the active session is killed.
     */
    @Keep
    abstract fun setBrowserSession(browserSession: BrowserSession?)
}
