package com.bravebex.external_texture.wrappers

import androidx.annotation.Keep

/**
 * Unity's side of an external texture: told the GL texture id, then that it is gone.
 */
interface ITextureIdListenerWrapperProxy {
    @Keep
    fun ready(textureId: Int)

    @Keep
    fun recycle()
}
