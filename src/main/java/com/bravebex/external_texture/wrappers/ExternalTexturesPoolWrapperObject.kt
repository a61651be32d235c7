package com.bravebex.external_texture.wrappers

import androidx.annotation.MainThread

import com.bravebex.external_texture.ExternalTexture
import com.bravebex.external_texture.ExternalTextureConfiguration
import com.bravebex.external_texture.ExternalTextureHandle
import com.bravebex.external_texture.RenderThread
import com.bravebex.external_texture.SurfaceTextureListener

/**
 * Holds live textures and drives their updates from the render thread. The list is only used while
 * holding its lock, since the main thread adds to it.
 */
class ExternalTexturesPoolWrapperObject : AbstractExternalTexturesPoolWrapperObject() {
    private val textures = mutableListOf<ExternalTexture>()

    @RenderThread
    override fun render() = synchronized(textures) {
        var size = textures.size
        // Walks backwards so swap-removal stays correct. The entry moved into a dead slot comes
        // from a higher, already-visited index.
        while (size-- > 0) {
            textures[size].update()
            if (textures[size].isDead) {
                // Replace the dead texture with the last one and drop the tail
                textures[size] = textures[textures.size - 1]
                textures.removeAt(textures.size - 1)
            }
        }
    }

    @MainThread
    fun recycle(texture: ExternalTexture) {
        // Only flags the texture. It leaves the list after its release in render().
        texture.recycle()
    }

    @MainThread
    fun obtain(
        surfaceTextureListener: SurfaceTextureListener,
        textureIdListener: ITextureIdListenerWrapperProxy,
        textureConfiguration: ExternalTextureConfiguration
    ): ExternalTextureHandle {
        val texture =
            ExternalTexture(surfaceTextureListener, textureIdListener, textureConfiguration)

        synchronized(textures) { textures.add(texture) }

        return ExternalTextureHandle(surfaceTextureListener, textureIdListener, texture, this)
    }
}
