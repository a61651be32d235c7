/*
 * The contract a VLC-backed player exposes: transport control, state and seek queries, loading a
 * file and release. The constructor takes a texture pool and listener proxy but stores neither.
 * @Keep stops shrinking tools from removing or renaming these members.
 */
package com.bravebex.local_video.wrappers

import androidx.annotation.Keep

import com.bravebex.external_texture.wrappers.AbstractExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy

abstract class AbstractVlcPlayerWrapperObject(
    pool: AbstractExternalTexturesPoolWrapperObject,
    proxy: ITextureIdListenerWrapperProxy,
) {
    @Keep
    abstract fun play()

    @Keep
    abstract fun pause()

    @Keep
    abstract fun playing(): Boolean

    @Keep
    abstract fun duration(): Long

    @Keep
    abstract fun position(): Long

    @Keep
    abstract fun setPosition(position: Long)

    @Keep
    abstract fun playCurrentFile(filePath: String, isHls: Boolean)

    @Keep
    abstract fun release()
}
