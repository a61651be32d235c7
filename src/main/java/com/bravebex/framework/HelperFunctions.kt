/*
 * Run a block while printing any Exception, cast list items unchecked, and convert a JSONArray to
 * a List.
 */
package com.bravebex.framework

import org.json.JSONArray

fun safe(action: () -> Unit) =
    try {
        action()
    } catch (e: Exception) {
        e.printStackTrace()
    }
fun <T> List<*>.cast() = map {
    @Suppress("UNCHECKED_CAST")
    it as T
}
fun JSONArray.toList() = (0 until length())
    .map { this[it] }
    .toList()
