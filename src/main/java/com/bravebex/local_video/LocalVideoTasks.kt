package com.bravebex.local_video

import com.bravebex.application.ApplicationConfiguration
import com.bravebex.local_video.utils.FrameExtractor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One worker, so metadata reads share the reader one at a time.
 */
fun createExecutor(): ExecutorService = Executors.newSingleThreadExecutor()

/**
 * Detects the file's type into handler.resultArray, then tells the listener on the main thread.
 */
fun recognizeFile(handler: LocalVideoTypeDetectionHandler, filePath: String, listener: LocalVideoTypeDetectionResultListener) {
    FrameExtractor().use {
        it.open(filePath)
        handler.resultArray = it.detect().toByteArray()
    }
    ApplicationConfiguration.currentActivity.runOnUiThread { listener.onResult() }
}
