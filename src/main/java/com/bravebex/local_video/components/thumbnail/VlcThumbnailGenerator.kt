/*
 * Builds a thumbnail through VLCUtil.getThumbnail and stores the returned bytes with
 * ThumbnailManager. Each call creates its own LibVLC instance and Media and releases both before
 * returning. Calls are serialized on lockObject, so one generator instance produces only one
 * thumbnail at a time.
 */
package com.bravebex.local_video.components.thumbnail

import android.content.Context

import androidx.annotation.Keep

import com.bravebex.android_core.storage.ThumbnailManager
import com.bravebex.basevr.utils.FdLog

import java.io.File

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.util.VLCUtil

class VlcThumbnailGenerator(val context: Context) : IThumbnailGenerator {

    private val lockObject = Any()

    @Keep
    override fun tryGenerateImage(pathToMedia: File,
                                  width: Int,
                                  height: Int,
                                  tumbnailPath: File): Boolean = synchronized(lockObject) {

        val path = pathToMedia.absolutePath
        var media: Media? = null
        var libVLC: LibVLC? = null

        try {
            libVLC = LibVLC(context)
            media = Media(libVLC, path)
            media.parse()

            // A null result returns false without storing anything, and the finally block still
            // releases the media and LibVLC.
            val thumbnailBytes = VLCUtil.getThumbnail(media, width, height) ?: return false
            ThumbnailManager.storeThumbnail(width, height, thumbnailBytes, tumbnailPath)
            true
        } catch (e: Exception) {
            FdLog.e("VlcThumbnailGenerator", e)
            return false
        } finally {
            // The media is released before the LibVLC instance that created it.
            media?.release()
            libVLC?.release()
        }
    }
}
