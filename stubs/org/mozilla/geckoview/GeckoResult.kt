/*
 * Stand-in for GeckoView's GeckoResult (a browser engine that is not here): a value that completes
 * once; consumers added before or after hear it on the thread that completes it or adds them.
 */
package org.mozilla.geckoview

class GeckoResult<T> {
    private var completed = false
    private var value: T? = null
    private val consumers = mutableListOf<(T?) -> Unit>()

    fun complete(value: T?) {
        val waiting = synchronized(this) {
            check(!completed) { "already completed" }
            completed = true
            this.value = value
            consumers.toList().also { consumers.clear() }
        }
        waiting.forEach { it(value) }
    }

    fun accept(consumer: (T?) -> Unit) {
        val ready = synchronized(this) {
            if (!completed) consumers.add(consumer)
            completed
        }
        if (ready) consumer(value)
    }

    companion object {
        @JvmStatic
        fun <U> fromValue(value: U?): GeckoResult<U> = GeckoResult<U>().apply { complete(value) }
    }
}

enum class AllowOrDeny { ALLOW, DENY }

class MediaElement

class WebRequestError
