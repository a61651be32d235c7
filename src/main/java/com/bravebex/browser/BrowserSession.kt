package com.bravebex.browser

import android.widget.FrameLayout
import androidx.annotation.Keep
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.browser.display.ISurface
import com.bravebex.browser.wrappers.GeckoDelegateWrapperObject
import com.bravebex.browser.wrappers.IGeckoEventHandlerWrapperProxy
import org.mozilla.geckoview.GeckoDisplay
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoSessionSettings

/**
 * Manages native gecko session and ensures functionality is based on foreground state.
 */
class BrowserSession(
    private val configuration: BrowserConfiguration,
    val session: GeckoSession,
    private val surface: ISurface,
    private val eventHandlerWrapperProxy: IGeckoEventHandlerWrapperProxy,
    private val explicitUrl: String = ""
) {

    /** creates browser session with needed parameters
     * @param [configuration] configuration for browser
     * @param eventHandlerWrapperProxy handler for session
     * @param [surface] target surface for session
     * @param [explicitUrl] url for session
     */
    constructor(
        configuration: BrowserConfiguration,
        eventHandlerWrapperProxy: IGeckoEventHandlerWrapperProxy,
        surface: ISurface,
        explicitUrl: String = ""
    ) : this(configuration, createSession(), surface, eventHandlerWrapperProxy, explicitUrl)

    /** GeckoSession display instance for gecko */
    private lateinit var display: GeckoDisplay

    /** if session is working now */
    private var awaken = false

    /** main browser delegate */
    lateinit var geckoDelegate: GeckoDelegateWrapperObject

    companion object {
        /**
         * creates GeckoSession for gecko
         * @return [GeckoSession] session
         */
        private fun createSession(): GeckoSession {
            val settings = GeckoSessionSettings.Builder().useMultiprocess(false).usePrivateMode(false)
                .useTrackingProtection(false).fullAccessibilityTree(false).build()

            return GeckoSession(settings)
        }
    }

    /** closes session */
    @Keep
    fun close() {
        sleep()
        session.close()
    }

    /** Puts session to sleep */
    @Keep
    fun sleep() {
        if (!awaken) {
            return
        }
        display.surfaceDestroyed()
        session.releaseDisplay(display)
        session.setActive(false)
        awaken = false
    }

    /** Puts session to awaken */
    @Keep
    fun awake() {
        if (awaken) {
            return
        }
        session.setActive(true)
        display = session.acquireDisplay()
        display.surfaceChanged(surface.surface(), configuration.width, configuration.height)
        awaken = true
    }

    /** starts session
     * @param sessionId id for session
     */
    @Keep
    fun startSession(sessionId: Int) {
        session.open(ApplicationConfiguration.geckoRuntime)
        session.textInput.setView(FrameLayout(ApplicationConfiguration.currentActivity))

        session.loadUri(explicitUrl)

        geckoDelegate =
            GeckoDelegateWrapperObject(
                ApplicationConfiguration.currentActivity,
                session,
                eventHandlerWrapperProxy,
                sessionId
            )
        awake()
    }
}
