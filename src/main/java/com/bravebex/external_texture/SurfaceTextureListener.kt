/*
 * Receives a texture's SurfaceTexture once it exists; ExternalTexture calls it on the UI thread.
 */
package com.bravebex.external_texture

import android.graphics.SurfaceTexture

import androidx.annotation.Keep

interface SurfaceTextureListener {
    @Keep
    fun ready(surfaceTexture: SurfaceTexture)
}
