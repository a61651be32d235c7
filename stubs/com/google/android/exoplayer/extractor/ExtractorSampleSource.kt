/*
 * Stand-in for ExoPlayer v1's extractor source (a media engine): the media's duration and video size
 * come from android.media.MediaMetadataRetriever.
 */
package com.google.android.exoplayer.extractor

import android.media.MediaMetadataRetriever
import android.net.Uri

import com.google.android.exoplayer.SampleSource

class ExtractorSampleSource(private val uri: Uri, private val userAgent: String) : SampleSource {

    override fun open(): SampleSource.MediaInfo {
        val retriever = MediaMetadataRetriever()
        try {
            if (uri.scheme == "http" || uri.scheme == "https") {
                retriever.setDataSource(uri.toString(), mapOf("User-Agent" to userAgent))
            } else {
                // Any scheme other than http or https is opened as a file path here, whereas the
                // real source reads through its DataSource.
                retriever.setDataSource(uri.path)
            }
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                ?: throw IllegalStateException("$uri: no duration")
            return SampleSource.MediaInfo(
                duration,
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0,
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
            )
        } finally {
            retriever.release()
        }
    }
}
