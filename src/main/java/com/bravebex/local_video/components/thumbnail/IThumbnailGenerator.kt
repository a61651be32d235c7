/*
 * Defines the contract for writing a thumbnail of a media file to a given file and reporting
 * success.
 */
package com.bravebex.local_video.components.thumbnail

import androidx.annotation.Keep

import java.io.File

interface IThumbnailGenerator {

    @Keep
    fun tryGenerateImage(pathToMedia: File, width: Int, height: Int, tumbnailPath: File): Boolean
}
