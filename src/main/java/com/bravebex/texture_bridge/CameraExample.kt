/*
 * Opens the device camera and registers itself with TextureBridge as "CAMERA_EXAMPLE". When
 * onTextureChanged hands it a SurfaceTexture, it streams the camera preview into that texture on
 * the UI thread. createProducer must run first, because onTextureChanged uses the camera it opens.
 */
package com.bravebex.texture_bridge

import android.graphics.SurfaceTexture
import android.hardware.Camera
import androidx.annotation.Keep
import com.bravebex.application.ApplicationConfiguration

class CameraExample(): TextureProducer {

    lateinit var camera: Camera

    @Keep
    fun createProducer(){
        // A camera opened by an earlier call is freed first, or this open would fail.
        if (::camera.isInitialized) camera.release()
        camera = Camera.open()
        val p = camera.parameters
        val size = p.previewSize
        // The registered size comes from the camera's preview size, so the texture matches the
        // frames.
        TextureBridge.registerProducer("CAMERA_EXAMPLE", this, size.width, size.height)
    }

    @Keep
    override fun onTextureChanged(surfaceTexture: SurfaceTexture){
        ApplicationConfiguration.currentActivity.runOnUiThread{
            camera.setPreviewTexture(surfaceTexture)
            camera.startPreview()
        }
    }
}
