/*
 * Manages browser sessions in a SparseArray keyed by caller-chosen ids, with at most one active
 * session receiving input. initConfiguration starts the runtime and builds the
 * BrowserConfiguration and BrowserExternalTexture that every new session shares. Methods that
 * change sessions post their work with runOnUiThread and return at once. They then fire
 * OnActiveSessionIdChanged or OnSessionKilled on the listener. Navigation and getters run on the
 * calling thread. Each switch puts the old session to sleep and repoints the input wrapper.
 */
package com.bravebex.browser.wrappers

import android.util.SparseArray

import androidx.annotation.Keep

import com.bravebex.application.ApplicationConfiguration
import com.bravebex.browser.BrowserConfiguration
import com.bravebex.browser.BrowserSession
import com.bravebex.browser.display.BrowserExternalTexture
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy

@Keep
class BrowserWrapperObject: AbstractBrowserWrapperObject() {
    /**
     * Built once from the current activity, then repointed at whichever session is active.
     */
    private val inputInteractionWrapper = GeckoInputInteractionWrapperObject(
        ApplicationConfiguration.currentActivity
    )
    /**
     * 8 is only the initial capacity; SparseArray grows as ids are added.
     */
    private val  browserSessions = SparseArray<BrowserSession>(8)
    private var activeBrowserSession: BrowserSession? = null
    private var eventHandlerWrapperProxy: IGeckoEventHandlerWrapperProxy? = null
    /**
     * -1 while no session is active.
     */
    private var activeSessionId: Int = -1
    private lateinit var browserConfiguration: BrowserConfiguration
    private lateinit var browserExternalTexture: BrowserExternalTexture
    private var sessionListener: IGeckoSessionListenerWrapperProxy? = null

    @Keep
    override fun shutdownRuntime() {
        ApplicationConfiguration.currentActivity.runOnUiThread {
            ApplicationConfiguration.shutdownGeckoRuntime()
        }
    }

    @Keep
    override fun initConfiguration(w: Int,
                                   h: Int,
                                   initUrl: String,
                                   textureBridgeId: String,
                                   eventHandlerWrapperProxy: IGeckoEventHandlerWrapperProxy,
                                   sessionListener: IGeckoSessionListenerWrapperProxy,
                                   lifecycleProxy: IBrowserLifecycleWrapperProxy,
                                   pool: ExternalTexturesPoolWrapperObject,
                                   proxy: ITextureIdListenerWrapperProxy) {
        // Calls made from one thread through runOnUiThread run in order. So a startNewSessionAsync
        // called after this sees the lateinit fields already set.
        ApplicationConfiguration.currentActivity.runOnUiThread {
            ApplicationConfiguration.startGeckoRuntime(ApplicationConfiguration.currentActivity)
            browserConfiguration = BrowserConfiguration(w, h)
            browserExternalTexture = BrowserExternalTexture(pool, proxy, lifecycleProxy)
            this.sessionListener = sessionListener
            this.eventHandlerWrapperProxy = eventHandlerWrapperProxy
            // The lifecycle proxy is told the browser is ready only later, when the texture's
            // ready callback runs.
            browserExternalTexture.prepare(w, h)
        }
    }

    @Keep
    override fun startNewSessionAsync(sessionId: Int, explicitUrl: String) {
        ApplicationConfiguration.currentActivity.runOnUiThread {
            // The previous session is only put to sleep, not closed. It stays in browserSessions
            // and can be woken again through setActiveSessionId.
            activeBrowserSession?.apply { sleep() }
            activeBrowserSession = BrowserSession(
                browserConfiguration,
                eventHandlerWrapperProxy!!,
                browserExternalTexture,
                explicitUrl
            )
            activeBrowserSession!!.startSession(sessionId)
            activeSessionId = sessionId
            // If the id is already present, put replaces the stored session, and nothing here
            // closes the replaced one.
            browserSessions.put(activeSessionId, activeBrowserSession)
            inputInteractionWrapper.setBrowserSession(activeBrowserSession)

            // FIRE EVENT TO LISTENER
            sessionListener?.OnActiveSessionIdChanged(activeSessionId)
        }
    }

    @Keep
    override fun setActiveSessionId(sessionToAwake: Int) {
        ApplicationConfiguration.currentActivity.runOnUiThread {
            // Unknown ids are ignored without firing an event.
            if (browserSessions.indexOfKey(sessionToAwake) < 0) {
                return@runOnUiThread
            }

            val sessionToAwakeObject = browserSessions.get(sessionToAwake)

            // Asking for the session that is already active does nothing and fires no event.
            if (activeBrowserSession == sessionToAwakeObject) {
                return@runOnUiThread
            }

            // Example: with sessions 1 and 2 and 1 active, setActiveSessionId(2) puts 1 to sleep,
            // wakes 2, points input at 2 and fires OnActiveSessionIdChanged(2).
            activeSessionId = sessionToAwake
            activeBrowserSession?.apply { sleep() }
            activeBrowserSession = sessionToAwakeObject
            activeBrowserSession?.apply { awake() }

            inputInteractionWrapper.setBrowserSession(activeBrowserSession)

            // FIRE EVENT TO LISTENER
            sessionListener?.OnActiveSessionIdChanged(activeSessionId)
        }
    }

    @Keep
    override fun getActiveSessionId(): Int {
        // Reads the field directly, so right after a posted change it may still return the old id
        // until the UI thread has run.
        return activeSessionId
    }

    @Keep
    override fun killSession(sessionId: Int) {
        ApplicationConfiguration.currentActivity.runOnUiThread {
            if (browserSessions.indexOfKey(sessionId) < 0) {
                return@runOnUiThread
            }

            // Killing the active session detaches input and leaves no session active (id -1),
            // without waking another one.
            if (browserSessions.get(sessionId) == activeBrowserSession) {
                inputInteractionWrapper.setBrowserSession(null)
                activeBrowserSession = null
                activeSessionId = -1
            }
            // The session is closed before its entry is removed, so no closed session stays
            // reachable by id.
            browserSessions.get(sessionId)?.apply { close() }
            browserSessions.remove(sessionId)

            // FIRE EVENT TO LISTENER
            sessionListener?.OnSessionKilled(sessionId)
        }
    }

    @Keep
    override fun getInputInteraction(): AbstractGeckoInputInteractionWrapperObject {
        return inputInteractionWrapper
    }

    @Keep
    override fun getDelegateBridge(): GeckoDelegateWrapperObject? {
        // Null when no session is active.
        return activeBrowserSession?.geckoDelegate
    }

    @Keep
    override fun loadUrl(url: String) {
        // Runs on the caller's thread rather than being posted. It does nothing when no session is
        // active or that session's session is null.
        activeBrowserSession?.apply {
            session?.apply {
                loadUri(url)
            }
        }
    }

    @Keep
    override fun back() {
        activeBrowserSession?.apply {
            session?.apply {
                goBack()
            }
        }
    }

    @Keep
    override fun forward() {
        activeBrowserSession?.apply {
            session?.apply {
                goForward()
            }
        }
    }
}
