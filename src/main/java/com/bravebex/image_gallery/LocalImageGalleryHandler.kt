/*
 * Callback contract, delivered on the main thread, that reports either an error message or that
 * images have arrived.
 */
package com.bravebex.image_gallery

import androidx.annotation.Keep
import androidx.annotation.MainThread

interface LocalImageGalleryHandler {

    @Keep
    @MainThread
    fun onError(errorText: String)

    @Keep
    @MainThread
    fun onImagesReceived()
}
