package com.bravebex.basevr.utils

import android.util.Log

/**
 * Project log: every call goes to android.util.Log, under TAG when no tag is given.
 */
object FdLog {
    private const val TAG = "Bravebex"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun w(tag: String, message: String?) {
        Log.w(tag, message.toString())
    }

    fun e(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    fun e(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
