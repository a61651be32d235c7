/*
 * Stand-in for GeckoView's engine thread (a browser engine that is not here). No engine starts, so
 * no state is ever reached and a native call queued until one never runs.
 */
package org.mozilla.gecko

object GeckoThread {
    enum class State { PROFILE_READY }

    @JvmStatic
    fun isStateAtLeast(state: State) = false

    /**
     * args alternate a parameter's class and its value.
     */
    @JvmStatic
    fun queueNativeCallUntil(state: State, target: Any, method: String, vararg args: Any?) {
    }
}
