/*
 * Gives callers a way to recycle one pooled texture. The call goes through the pool, which only
 * flags the texture, so the actual release happens on a later render-thread update.
 */
package com.bravebex.external_texture

import androidx.annotation.Keep

import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy

class ExternalTextureHandle(
    private val surfaceTextureListener: SurfaceTextureListener,
    private val textureIdListener: ITextureIdListenerWrapperProxy,
    private val externalTexture: ExternalTexture,
    private val pool: ExternalTexturesPoolWrapperObject
) {
    @Keep
    fun recycle() {
        pool.recycle(externalTexture)
    }
}
