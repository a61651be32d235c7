/*
 * Holds a LibVLC instance and a parsed Media for one path between open() and close(). detect()
 * returns a fixed result, not panoramic with stereo mode 0, and never reads the opened media.
 */
package com.bravebex.local_video.utils

import androidx.annotation.Keep

import com.bravebex.application.ApplicationConfiguration
import com.bravebex.local_video.data.nano.LocalVideo

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media

class FrameExtractor : AutoCloseable {

    private var libVLC: LibVLC? = null
    private var media: Media? = null

    @Keep
    public fun open(path: String) {
        // The LibVLC context is whatever activity ApplicationConfiguration currently holds.
        libVLC = LibVLC(ApplicationConfiguration.currentActivity)
        media = Media(libVLC, path)
        media?.parse()
    }

    /**
     * Both fields are set to null after release, so calling close again does nothing.
     */
    @Keep
    override fun close() {
        libVLC?.release()
        libVLC = null
        media?.release()
        media = null
    }

    @Keep
    public fun detect(): LocalVideo.RecognizerResult? {
        val metadata = LocalVideo.RecognizerResult()
        metadata.isPanoramic = false
        metadata.stereoMode = 0
        return metadata
    }
}
