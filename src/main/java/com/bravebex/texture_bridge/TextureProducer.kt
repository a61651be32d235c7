package com.bravebex.texture_bridge

import android.graphics.SurfaceTexture

interface TextureProducer {
    /**
     * Gets the texture to draw into, of the size it was registered with.
     */
    fun onTextureChanged(surfaceTexture: SurfaceTexture)
}
