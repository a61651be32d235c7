/*
 * Stand-in for GeckoView's runtime and its settings (a browser engine that is not here): it keeps
 * what it is given.
 */
package org.mozilla.geckoview

import android.app.Service
import android.content.Context

class GeckoRuntime private constructor(val context: Context, val settings: GeckoRuntimeSettings) {
    var isShutdown = false
        private set

    fun shutdown() {
        isShutdown = true
    }

    companion object {
        @JvmStatic
        fun create(context: Context, settings: GeckoRuntimeSettings) =
            GeckoRuntime(context.applicationContext, settings)
    }
}

class GeckoRuntimeSettings private constructor(
    val useContentProcess: Boolean,
    val remoteDebuggingEnabled: Boolean,
    val consoleOutput: Boolean,
    val crashHandler: Class<out Service>?
) {
    class Builder {
        private var useContentProcess = false
        private var remoteDebuggingEnabled = false
        private var consoleOutput = false
        private var crashHandler: Class<out Service>? = null

        fun useContentProcessHint(use: Boolean) = apply { useContentProcess = use }
        fun remoteDebuggingEnabled(enabled: Boolean) = apply { remoteDebuggingEnabled = enabled }
        fun consoleOutput(enabled: Boolean) = apply { consoleOutput = enabled }
        fun crashHandler(handler: Class<out Service>) = apply { crashHandler = handler }
        fun build() = GeckoRuntimeSettings(useContentProcess, remoteDebuggingEnabled, consoleOutput, crashHandler)
    }
}

class GeckoSessionSettings private constructor(
    val useMultiprocess: Boolean,
    val usePrivateMode: Boolean,
    val useTrackingProtection: Boolean,
    val fullAccessibilityTree: Boolean
) {
    class Builder {
        private var useMultiprocess = false
        private var usePrivateMode = false
        private var useTrackingProtection = false
        private var fullAccessibilityTree = false

        fun useMultiprocess(use: Boolean) = apply { useMultiprocess = use }
        fun usePrivateMode(use: Boolean) = apply { usePrivateMode = use }
        fun useTrackingProtection(use: Boolean) = apply { useTrackingProtection = use }
        fun fullAccessibilityTree(full: Boolean) = apply { fullAccessibilityTree = full }
        fun build() = GeckoSessionSettings(useMultiprocess, usePrivateMode, useTrackingProtection, fullAccessibilityTree)
    }
}

/**
 * Keeps the surface that the session draws to, and its size.
 */
class GeckoDisplay internal constructor(val session: GeckoSession) {
    var surface: android.view.Surface? = null
        private set
    var width = 0
        private set
    var height = 0
        private set

    fun surfaceChanged(surface: android.view.Surface, width: Int, height: Int) {
        this.surface = surface
        this.width = width
        this.height = height
    }

    fun surfaceDestroyed() {
        surface = null
    }
}
