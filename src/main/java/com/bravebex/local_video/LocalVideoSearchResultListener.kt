/*
 * Main-thread callbacks for the search handler. onGetDataFolder receives the full scan list, and
 * onUpdateFilesInfo receives one-entry updates.
 */
package com.bravebex.local_video

import androidx.annotation.Keep
import androidx.annotation.MainThread

interface LocalVideoSearchResultListener {
    @Keep
    @MainThread
    fun onGetDataFolder(byteArray: ByteArray)

    @Keep
    @MainThread
    fun onUpdateFilesInfo(byteArray: ByteArray)
}
