/*
 * Reads a video file's title, duration and thumbnail path with LibVLC, returning null if any
 * exception occurs along the way. readMetadata creates one LibVLC instance the first time it runs,
 * keeps it in libVLC and reuses it on later calls until release() frees it. For each call it
 * parses a Media for the file and takes the title from its metadata or from the file name. The
 * thumbnail comes from getThumbnail, which tries the registered generators in order.
 * canReadMetadata decides by file extension alone.
 */
package com.bravebex.local_video.components

import android.content.Context

import androidx.annotation.Keep

import com.bravebex.android_core.storage.ThumbnailManager
import com.bravebex.android_core.storage.ThumbnailType
import com.bravebex.basevr.utils.FdLog
import com.bravebex.local_video.components.thumbnail.IThumbnailGenerator
import com.bravebex.local_video.components.thumbnail.VlcThumbnailGenerator
import com.bravebex.local_video.data.nano.LocalVideo

import java.io.File

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.util.Extensions

class VideoMetadataReader(val context: Context) {

    /**
     * Generators are tried in list order, and the first one that returns true stops the search;
     * only the VLC generator is registered here.
     */
    val thumbnailGenerators = listOf<IThumbnailGenerator>(VlcThumbnailGenerator(context))
    var libVLC: LibVLC? = null

    @Keep
    fun readMetadata(file: File,
                     thumbnailWidth: Int,
                     thumbnailHeight: Int,
                     skipThumbnail: Boolean = false,
                     forceRead: Boolean = false): LocalVideo.LocalVideoFileMetadata? = try {
        val path = file.absolutePath
        if (libVLC == null) {
            libVLC = LibVLC(context)
        }
        val media = Media(libVLC, path)
        // The media is released however the read ends.
        try {
            media.addOption(":no-audio") // Mute aout
            media.addOption(":no-spu") // no subtitles
            media.addOption(":no-osd") // no On Screen Display

            media.parse()

            val info = media.getMeta(Media.Meta.Title)
            // A missing or empty Title tag falls back to the file name, so "clip.mp4" without a
            // tag gets the title "clip".
            val title = if (info.isNullOrEmpty()) {
                file.nameWithoutExtension
            } else {
                info
            }
            // With skipThumbnail the path is empty. Otherwise forceRead is passed on as skipCache,
            // so an existing cached image is generated again.
            val tumbnailPath = if (skipThumbnail) {
                ""
            } else {
                getThumbnail(file, thumbnailWidth, thumbnailHeight, forceRead)
            }

            LocalVideo.LocalVideoFileMetadata().apply {
                this.title = title
                // The duration is read after parse(), in the units LibVLC reports.
                this.duration = media.duration
                this.pathToTumbnail = tumbnailPath
            }
        } finally {
            media.release()
        }
    } catch (e: Exception) {
        FdLog.e("VideoMetadataReader", e)
        null
    }

    @Keep
    fun release() {
        libVLC?.release()
    }

    @Keep
    fun canReadMetadata(file: File): Boolean {
        if (file.isDirectory) return false

        // The empty default covers names without a dot, so "README" returns false, while
        // "movie.MKV" yields "mkv".
        val extension = file.name.substringAfterLast('.', "").toLowerCase()
        if (extension.isEmpty()) return false

        // The stored extensions carry a leading dot, so the dot is added back before the lookup.
        return Extensions.VIDEO.contains(".$extension")
    }

    private fun getThumbnail(path: File,
                             width: Int,
                             height: Int,
                             skipCache: Boolean = false): String {
        val tumbnailPath = ThumbnailManager.getThumbnailPath(ThumbnailType.LOCALVIDEO,
                path.absolutePath)
        // A cached file is reused unless skipCache is set.
        if (!tumbnailPath.exists() || skipCache) {
            val imageGenerated = thumbnailGenerators.any { it.tryGenerateImage(path, width, height, tumbnailPath) }
            if (!imageGenerated) {
                FdLog.e(this::class.java.name,
                        "Cannot generate thumbnail for path ${path.absolutePath}")
            }
        }

        // The path is returned even when no generator succeeded, so the file there may not exist.
        return tumbnailPath.absolutePath
    }
}
