/*
 * Owns one OpenGL external (OES) texture and the SurfaceTexture that feeds it, driven by repeated
 * update calls from the render thread. The first update only creates the texture and posts the
 * SurfaceTexture and its id to the listeners on the UI thread. Later updates latch new images.
 * recycle, called from the main thread, only sets a flag; the next update that reaches the recycle
 * check deletes the GL objects and marks the object dead.
 */
package com.bravebex.external_texture

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES
import android.opengl.GLES20.glBindTexture
import android.opengl.GLES20.glDeleteTextures
import android.opengl.GLES20.glGenTextures
import android.opengl.GLES20.glTexParameterf

import androidx.annotation.Keep
import androidx.annotation.MainThread

import com.bravebex.application.ApplicationConfiguration
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy

import javax.microedition.khronos.opengles.GL10

class ExternalTexture(
    private val surfaceTextureListener: SurfaceTextureListener,
    private val textureIdListener: ITextureIdListenerWrapperProxy,
    private val configuration: ExternalTextureConfiguration
) {
    /**
     * Set only by release; a caller that runs update, such as the pool, can poll it afterwards to
     * drop this object.
     */
    var isDead: Boolean = false
        private set

    /**
     * Written by the SurfaceTexture frame callback and read in update, so volatile keeps the write
     * visible across threads.
     */
    @Volatile
    private var frameTrigger : Boolean = false
    private var recycleTrigger : Boolean = false
    private var textureId : Int = 0
    /**
     * Starts true so the GL objects are created by the first update on the render thread rather
     * than in the constructor.
     */
    private var initTrigger : Boolean = true

    private lateinit var surfaceTexture: SurfaceTexture

    @MainThread
    fun recycle() {
        recycleTrigger = true
    }

    @Keep
    @RenderThread
    fun update() {
        if (initTrigger) {
            init()
            initTrigger = false
            return
        }

        if (configuration.useFrameAvailableListener) {
            // A pending frame returns early, unless a recycle request is pending: a steady stream
            // of frames must not hold the release off. The flag is cleared before the image is
            // latched, so a frame that arrives meanwhile is latched by the next update.
            if (frameTrigger && !recycleTrigger) {
                frameTrigger = false
                surfaceTexture.updateTexImage()
                return
            }
        } else {
            // Without the listener, each update latches unconditionally and then goes on to the
            // recycle check.
            surfaceTexture.updateTexImage()
        }

        // Reached when the listener path latched nothing, or right after an unconditional latch.
        if (recycleTrigger) {
            release()
            recycleTrigger = false
        }
    }

    @RenderThread
    private fun init() {
        // Creates one external texture with edge clamping and linear filtering, then wraps it in a
        // SurfaceTexture bound to that id.
        val textures = IntArray(1)
        glGenTextures(1, textures, 0)
        textureId = textures[0]
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureId)
        glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE.toFloat())
        glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE.toFloat())
        glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR.toFloat())
        glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR.toFloat())

        surfaceTexture = SurfaceTexture(textureId)
        // Without this, the buffer size is left to whatever produces frames for the surface.
        if (configuration.useDefaultSizes) {
            surfaceTexture.setDefaultBufferSize(configuration.defaultWidth, configuration.defaultHeight)
        }

        if (configuration.useFrameAvailableListener) {
            surfaceTexture.setOnFrameAvailableListener {
                frameTrigger = true
            }
        }

        // Posted through the current activity, so the listeners may run after this update has
        // returned.
        ApplicationConfiguration.currentActivity.runOnUiThread {
            surfaceTextureListener.ready(surfaceTexture)
            textureIdListener.ready(textureId)
        }
    }

    @RenderThread
    private fun release() {
        // The id listener is notified before the texture is deleted and the SurfaceTexture
        // released.
        textureIdListener.recycle()
        val textures = intArrayOf(textureId)
        glDeleteTextures(1, textures, 0)
        surfaceTexture.release()
        isDead = true
    }
}
