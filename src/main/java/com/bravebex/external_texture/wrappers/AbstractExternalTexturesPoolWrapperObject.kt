package com.bravebex.external_texture.wrappers

import androidx.annotation.Keep

import com.bravebex.external_texture.RenderThread

abstract class AbstractExternalTexturesPoolWrapperObject {
    /**
     * Called by Unity on its render thread, once a frame.
     */
    @Keep
    @RenderThread
    abstract fun render()
}
