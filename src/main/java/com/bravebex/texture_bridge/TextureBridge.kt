package com.bravebex.texture_bridge

import android.graphics.SurfaceTexture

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
}
