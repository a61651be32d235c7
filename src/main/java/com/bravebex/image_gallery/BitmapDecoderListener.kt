/*
 * Callback contract, delivered on the main thread, that reports either a decode failure as text or
 * a finished load.
 */
package com.bravebex.image_gallery

import androidx.annotation.Keep
import androidx.annotation.MainThread

public interface BitmapDecoderListener {

    @Keep
    @MainThread
    fun onError(errorText: String)

    @Keep
    @MainThread
    fun onLoaded()
}
