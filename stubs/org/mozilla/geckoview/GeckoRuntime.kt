/*
 * Stand-in for GeckoView's runtime, its settings and its display (a browser engine that is not
 * here): no engine runs, so they take what they are given and keep none of it.
 */
package org.mozilla.geckoview

import android.app.Service
import android.content.Context

class GeckoRuntime private constructor() {

    fun shutdown() {
    }

    companion object {
        @JvmStatic
        fun create(context: Context, settings: GeckoRuntimeSettings) = GeckoRuntime()
    }
}

class GeckoRuntimeSettings private constructor() {
    class Builder {
        fun useContentProcessHint(use: Boolean) = this
        fun remoteDebuggingEnabled(enabled: Boolean) = this
        fun consoleOutput(enabled: Boolean) = this
        fun crashHandler(handler: Class<out Service>) = this
        fun build() = GeckoRuntimeSettings()
    }
}

class GeckoSessionSettings private constructor() {
    class Builder {
        fun useMultiprocess(use: Boolean) = this
        fun usePrivateMode(use: Boolean) = this
        fun useTrackingProtection(use: Boolean) = this
        fun fullAccessibilityTree(full: Boolean) = this
        fun build() = GeckoSessionSettings()
    }
}

/**
 * The surface that a session draws to; nothing is drawn.
 */
class GeckoDisplay internal constructor() {

    fun surfaceChanged(surface: android.view.Surface, width: Int, height: Int) {
    }

    fun surfaceDestroyed() {
    }
}
