/*
 * Creates, binds and deletes OpenGL ES 2.0 framebuffers that render into caller-supplied color and
 * depth textures. Every call needs a current GL context on the calling thread. Begin sends drawing
 * into a framebuffer, and End restores the default one.
 */
package com.bravebex.texture_bridge

import android.opengl.GLES20
import androidx.annotation.Keep

object FBO {
    @Keep
    fun create(textureId:Int, textureDepthId : Int): Int {

        val fboIds = IntArray(1)
        GLES20.glGenFramebuffers(1, fboIds, 0)
        val fboId = fboIds[0]
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId)

        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER,
            GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0
        )
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER,
            GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_TEXTURE_2D, textureDepthId, 0
        )

        // Unbinding after setup means create leaves the current render target unchanged.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        return fboId
    }
    @Keep
    fun destroy(fboId: Int): Int {
        GLES20.glDeleteFramebuffers(1, intArrayOf(fboId), 0)
        // It always returns 0.
        return 0
    }
    @Keep
    fun Begin(fboId: Int){
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId)
        // Begin also unbinds any vertex and index buffers, so these bindings are zero for the
        // draws that follow.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        Texture.checkGlError("glBindBuffer GL_ARRAY_BUFFER 0")
    }
    @Keep
    fun End(){
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }
}
