/*
 * Builds a thumbnail with Android's MediaMetadataRetriever. It takes a representative frame and
 * scales and crops it to width by height with ThumbnailUtils. It then hands the raw pixel bytes
 * and the dimensions to ThumbnailManager.storeThumbnail. The result becomes true only after
 * storing returns.
 */
package com.bravebex.local_video.components.thumbnail

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils

import androidx.annotation.Keep

import com.bravebex.android_core.storage.ThumbnailManager
import com.bravebex.framework.safe

import java.io.File
import java.nio.ByteBuffer

class MediaThumbnailGenerator(val context: Context) : IThumbnailGenerator {

    @Keep
    override fun tryGenerateImage(pathToMedia: File, width: Int, height: Int, tumbnailPath: File): Boolean {
        var result = false

        safe {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(pathToMedia.absolutePath)
                // If the frame is null, nothing is stored and the result stays false.
                retriever.frameAtTime?.let { frame ->
                    val bitmap = ThumbnailUtils.extractThumbnail(frame, width, height)
                    // store the raw pixel bytes of the scaled frame
                    val buffer = ByteBuffer.allocate(bitmap.byteCount)
                    bitmap.copyPixelsToBuffer(buffer)
                    ThumbnailManager.storeThumbnail(width, height, buffer.array(), tumbnailPath)
                    result = true
                }
            } finally {
                // The retriever is released even when setDataSource or frame extraction throws.
                retriever.release()
            }
        }
        return result
    }
}
