/*
 * Tests under Robolectric that texture producers feed the SurfaceTextures that Unity attaches and
 * updates, and that the texture and framebuffer helpers make their GL calls. ErrorGLES20 replaces
 * the GLES20 shadow so that a test can choose what glGetError returns. unityShows plays Unity's
 * attach-then-update for one name and returns the engine calls that those two steps recorded. The
 * first test launches Device, makes both producers, makes the camera producer again and then waits
 * for the canvas texture to go away.
 */
package com.bravebex.texture_bridge

import android.graphics.Point
import android.graphics.SurfaceTexture
import android.opengl.GLES20

import com.bravebex.Device
import com.bravebex.engine
import com.bravebex.field

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowGLES20

/** The host's GL, able to report an error. */
@Implements(GLES20::class)
class ErrorGLES20 : ShadowGLES20() {
    companion object {
        /**
         * This value lives in the companion and nothing resets it between tests, so whoever
         * changes it must set it back to GL_NO_ERROR, as the finally block does; otherwise later
         * GL checks would fail.
         */
        var error = GLES20.GL_NO_ERROR

        @JvmStatic
        @Implementation
        fun glGetError() = error
    }
}

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ErrorGLES20::class])
class TextureProducersTest {
    /**
     * This is a getter, so each use reads the map again and sees producers that were added or
     * removed since the last read.
     */
    private val textures get() = TextureBridge.field("textures") as Map<*, *>

    /** Unity's calls for a producer's name, and the texture calls that they made. */
    private fun unityShows(name: String, textureId: Int): List<Pair<String, List<Any?>>> {
        // The list is cleared first so that the result holds only the calls made by the attach and
        // the update below.
        engine.calls.clear()
        TextureBridge.attachTexture(name, textureId)
        TextureBridge.updateTexture(name)
        return engine.calls.toList()
    }

    @Test
    fun producersDrawIntoTheTexturesThatUnityShows() {
        Device.launch()
        val canvas = CanvasExample()
        canvas.createProducer()
        val camera = CameraExample()
        camera.createProducer()
        assertTrue(shadowOf(camera.camera).isPreviewing)
        // Made again, the producer frees the camera that it had.
        val first = camera.camera
        camera.createProducer()
        assertTrue(shadowOf(first).isReleased)
        // Each name's SurfaceTexture must get attachToGLContext with the given id and then
        // updateTexImage, in that order and with nothing else between them.
        listOf("CANVAS_EXAMPLE" to 5, "CAMERA_EXAMPLE" to 6).forEach { (name, textureId) ->
            val texture = textures[name] as SurfaceTexture
            assertEquals(listOf("attachToGLContext" to listOf(texture, textureId), "updateTexImage" to listOf(texture)),
                unityShows(name, textureId))
        }
        Thread.sleep(1_000)
        // A frame is counted before it is drawn: past the first, one was drawn.
        assertTrue(canvas.field("t") as Int > 1)
        // After five seconds the canvas is gone.
        val end = System.currentTimeMillis() + 10_000
        // The loop polls every 50 ms for up to 10 s, twice the five seconds, so a slow run still
        // passes while a stuck one ends.
        while (textures.containsKey("CANVAS_EXAMPLE") && System.currentTimeMillis() < end) Thread.sleep(50)
        // Once the texture is gone, attaching and updating by that name record no engine calls at
        // all.
        assertTrue(unityShows("CANVAS_EXAMPLE", 5).isEmpty())
    }

    @Test
    fun textureAndFramebufferCalls() {
        val texture = Texture.create(GLES20.GL_TEXTURE_2D, Point(256, 256))
        val depth = Texture.create(GLES20.GL_TEXTURE_2D, Point(256, 256), true)
        val fbo = FBO.create(texture, depth)
        assertTrue(texture > 0 && depth != texture && fbo > 0)
        FBO.Begin(fbo)
        FBO.End()
        // Both destroy calls are expected to return 0.
        assertEquals(listOf(0, 0), listOf(FBO.destroy(fbo), Texture.destroy(texture)))

        // With glGetError forced to GL_INVALID_OPERATION, Begin must throw a RuntimeException that
        // names the failing call. The AssertionError is an Error and not a RuntimeException, so if
        // Begin does not throw, the catch misses it and the test fails.
        ErrorGLES20.error = GLES20.GL_INVALID_OPERATION
        try {
            FBO.Begin(fbo)
            throw AssertionError("no GL error reported")
        } catch (e: RuntimeException) {
            assertEquals("glBindBuffer GL_ARRAY_BUFFER 0: glError ${GLES20.GL_INVALID_OPERATION}", e.message)
        } finally {
            ErrorGLES20.error = GLES20.GL_NO_ERROR
        }
    }
}
