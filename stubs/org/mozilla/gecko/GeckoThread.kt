/*
 * Stand-in for GeckoView's engine thread (a browser engine that is not here). No engine starts, so
 * the state stays INITIAL and native calls wait in the queue.
 */
package org.mozilla.gecko

object GeckoThread {
    enum class State { INITIAL, LAUNCHED, LIBS_READY, JNI_READY, PROFILE_READY, RUNNING, EXITING, EXITED }

    class QueuedCall(val state: State, val target: Any, val method: String, val args: List<Any?>)

    @JvmStatic
    var state = State.INITIAL
        private set

    @JvmStatic
    val queuedCalls = mutableListOf<QueuedCall>()

    @JvmStatic
    fun isStateAtLeast(state: State): Boolean = this.state >= state

    /**
     * args alternate a parameter's class and its value.
     */
    @JvmStatic
    fun queueNativeCallUntil(state: State, target: Any, method: String, vararg args: Any?) {
        synchronized(queuedCalls) {
            queuedCalls.add(QueuedCall(state, target, method, args.toList()))
        }
    }
}
