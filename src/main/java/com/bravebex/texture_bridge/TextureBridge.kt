package com.bravebex.texture_bridge

import android.graphics.SurfaceTexture
import androidx.annotation.Keep

/**
 * Producers by name, each with the texture that it draws into; Unity attaches the texture to its
 * GL context and latches the frames.
 */
object TextureBridge {
    private val textures = mutableMapOf<String, SurfaceTexture>()

    fun registerProducer(name: String, producer: TextureProducer, width: Int, height: Int) {
        val surfaceTexture = SurfaceTexture(false)
        surfaceTexture.setDefaultBufferSize(width, height)
        synchronized(textures) { textures.put(name, surfaceTexture) }?.release()
        producer.onTextureChanged(surfaceTexture)
    }

    fun unregisterProducer(name: String) {
        synchronized(textures) { textures.remove(name) }?.release()
    }

    /**
     * Unity, on its GL thread: attaches the named producer's texture to a texture id of its own.
     */
    @Keep
    fun attachTexture(name: String, textureId: Int) {
        synchronized(textures) { textures[name] }?.attachToGLContext(textureId)
    }

    /**
     * Unity, on its GL thread: latches the named producer's newest frame into the attached texture.
     */
    @Keep
    fun updateTexture(name: String) {
        synchronized(textures) { textures[name] }?.updateTexImage()
    }
}
