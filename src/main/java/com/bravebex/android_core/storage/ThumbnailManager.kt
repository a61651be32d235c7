/*
 * Writes thumbnails as PNG files. getThumbnailPath gives the file for a type and key, and either
 * storeThumbnail overload renders into a bitmap and saves it there through store.
 */
package com.bravebex.android_core.storage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import com.bravebex.application.ApplicationConfiguration

import java.io.File
import java.nio.ByteBuffer

/**
 * Thumbnails are PNG files in the app's storage, one folder per type.
 */
object ThumbnailManager {

    fun getThumbnailPath(type: ThumbnailType, key: String): File {
        val folder = File(ApplicationConfiguration.currentActivity.filesDir, "thumbnails/${type.name.lowercase()}")
        folder.mkdirs()
        // Each character other than a letter, digit, dot, underscore or dash becomes an
        // underscore, so "a/b c" is stored as a_b_c.png. Keys that differ only in such characters
        // share one file.
        return File(folder, key.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".png")
    }

    fun storeThumbnail(drawable: Drawable, path: File) {
        // A drawable with no intrinsic size reports -1, so each side is kept at 1 pixel or more.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1),
            drawable.intrinsicHeight.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        store(bitmap, path)
    }

    /**
     * rgbaBytes holds width * height pixels of four bytes each.
     */
    fun storeThumbnail(width: Int, height: Int, rgbaBytes: ByteArray, path: File) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgbaBytes))
        store(bitmap, path)
    }

    private fun store(bitmap: Bitmap, path: File) {
        path.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        bitmap.recycle()
    }
}
