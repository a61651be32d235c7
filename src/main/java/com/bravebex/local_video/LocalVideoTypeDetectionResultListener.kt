/*
 * Callback with a single no-argument result notification, meant for the main thread.
 */
package com.bravebex.local_video

import androidx.annotation.Keep
import androidx.annotation.MainThread

interface LocalVideoTypeDetectionResultListener {
    @Keep
    @MainThread
    fun onResult()
}
