/*
 * Declares kept callbacks for a killed session id and for active-session id changes.
 */
package com.bravebex.browser.wrappers

import androidx.annotation.Keep

interface IGeckoSessionListenerWrapperProxy {
    @Keep
    fun OnSessionKilled(sessionId: Int)
    @Keep
    fun OnActiveSessionIdChanged(sessionId: Int)
}
