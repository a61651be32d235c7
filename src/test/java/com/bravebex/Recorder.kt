package com.bravebex

import java.lang.reflect.Proxy

/**
 * Plays Unity's side of a plug-in interface: records each call with its arguments, and answers
 * the calls that return something with answer(name, args).
 */
class Recorder {
    val calls = mutableListOf<Pair<String, List<Any?>>>()

    fun named(name: String) = synchronized(calls) { calls.filter { it.first == name }.map { it.second } }

    fun record(name: String, vararg args: Any?) {
        synchronized(calls) { calls.add(name to args.toList()) }
    }

    inline fun <reified T> proxy(noinline answer: (String, List<Any?>) -> Any? = { _, _ -> null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            val arguments = args?.toList().orEmpty()
            record(method.name, *arguments.toTypedArray())
            answer(method.name, arguments) ?: if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as T
}

fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
