/*
 * Stand-in for Facebook's SDK (a sign-in service): hands activity results to the callback
 * registered for their request code.
 */
package com.facebook.internal

import android.content.Intent

import com.facebook.CallbackManager

class CallbackManagerImpl : CallbackManager {
    private val callbacks = mutableMapOf<Int, (Int, Intent?) -> Boolean>()

    fun registerCallback(requestCode: Int, callback: (Int, Intent?) -> Boolean) {
        callbacks[requestCode] = callback
    }

    fun unregisterCallback(requestCode: Int) {
        callbacks.remove(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        callbacks[requestCode]?.invoke(resultCode, data) ?: false

    enum class RequestCodeOffset(private val requestCode: Int) {
        Login(1);

        fun toRequestCode() = requestCode
    }
}
