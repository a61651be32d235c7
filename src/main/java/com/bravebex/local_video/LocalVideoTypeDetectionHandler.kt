/*
 * recognize starts a new thread that calls recognizeFile with this handler, the path and the
 * listener. resultArray is a public field that starts as an empty array.
 */
package com.bravebex.local_video

import androidx.annotation.Keep
import kotlin.concurrent.thread

class LocalVideoTypeDetectionHandler {
    var resultArray: ByteArray = ByteArray(0)

    @Keep
    fun recognize(filePath: String, listener: LocalVideoTypeDetectionResultListener) {
        thread {
            recognizeFile(this@LocalVideoTypeDetectionHandler, filePath, listener)
        }
    }

    companion object {
        val TAG = LocalVideoTypeDetectionHandler::class.java.simpleName
    }
}
