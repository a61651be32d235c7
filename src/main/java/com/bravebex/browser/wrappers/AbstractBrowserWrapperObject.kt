/*
 * Declares the contract for controlling the browser, which BrowserWrapperObject implements. It
 * covers runtime start-up and shutdown, creating, switching and killing numbered sessions,
 * navigation, and access to the input and prompt-reply bridges. Each member is marked @Keep so
 * build-time shrinking neither removes nor renames it.
 */
package com.bravebex.browser.wrappers

import androidx.annotation.Keep

import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy

abstract class AbstractBrowserWrapperObject {
    @Keep
    abstract fun setActiveSessionId(sessionToAwake: Int)
    @Keep
    abstract fun getActiveSessionId(): Int
    @Keep
    abstract fun killSession(sessionId: Int)
    @Keep
    abstract fun loadUrl(url: String)
    /**
     * In the implementation, this must run before startNewSessionAsync, because new sessions use
     * the configuration, texture and handler it stores.
     */
    @Keep
    abstract fun initConfiguration(
        w: Int,
        h: Int,
        initUrl: String,
        textureBridgeId: String,
        eventHandlerWrapperProxy: IGeckoEventHandlerWrapperProxy,
        sessionListener: IGeckoSessionListenerWrapperProxy,
        lifecycleProxy: IBrowserLifecycleWrapperProxy,
        pool: ExternalTexturesPoolWrapperObject,
        proxy: ITextureIdListenerWrapperProxy
    )
    @Keep
    abstract fun shutdownRuntime()
    /**
     * The nullable return type here is narrowed to non-null by BrowserWrapperObject.
     */
    @Keep
    abstract fun getInputInteraction(): AbstractGeckoInputInteractionWrapperObject?
    @Keep
    abstract fun getDelegateBridge(): GeckoDelegateWrapperObject?
    @Keep
    abstract fun startNewSessionAsync(sessionId: Int, explicitUrl: String)
    @Keep
    abstract fun back()
    @Keep
    abstract fun forward()
}
