/*
 * Follows one external texture slot through its lifecycle. obtain returns a handle, and the next
 * render creates the texture: its id reaches the Unity-side listener and a SurfaceTexture reaches
 * the Java-side one. A frame posted to that SurfaceTexture is latched on the following render,
 * which the engine records as updateTexImage. A recycle of the handle takes effect at the next
 * render, which must notify Unity once and leave the pool's texture list empty. The main looper is
 * idled after each step that needs its callbacks delivered.
 */
package com.bravebex.external_texture

import android.graphics.SurfaceTexture
import android.os.Looper

import com.bravebex.Device
import com.bravebex.Recorder
import com.bravebex.engine
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy
import com.bravebex.field

import java.lang.ref.WeakReference

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ExternalTexturesPoolTest {

    @Test
    fun obtainRenderAndRecycle() {
        Device.launch()
        val pool = ExternalTexturesPoolWrapperObject()
        val unity = Recorder()
        var surfaceTexture: SurfaceTexture? = null
        val handle = pool.obtain(object : SurfaceTextureListener {
            override fun ready(texture: SurfaceTexture) {
                surfaceTexture = texture
            }
        }, unity.proxy<ITextureIdListenerWrapperProxy>(), ExternalTextureConfiguration(true, true, 640, 360))
        // Reads the pool's private list by reflection and keeps the reference, so the later
        // isEmpty check sees the pool's current state.
        val textures = pool.field("textures") as List<*>

        pool.render()
        shadowOf(Looper.getMainLooper()).idle()
        val textureId = unity.named("ready").single().single() as Int
        assertTrue(textureId > 0)
        assertTrue(surfaceTexture != null)

        // A frame arrives and is latched; another arrives as Unity lets go: the release doesn't wait for it.
        fun frame() {
            // Invokes SurfaceTexture's private static frame-available hook reflectively, as native
            // code would, then idles so the listeners run.
            SurfaceTexture::class.java.getDeclaredMethod("postEventFromNative", WeakReference::class.java)
                .apply { isAccessible = true }.invoke(null, WeakReference(surfaceTexture))
            shadowOf(Looper.getMainLooper()).idle()
        }
        frame()
        pool.render()
        assertEquals(listOf(surfaceTexture), engine.named("updateTexImage").last())
        frame()
        handle.recycle()
        pool.render()
        // The frame still pending at recycle does not hold up the release: exactly one recycle
        // reaches Unity.
        assertEquals(1, unity.named("recycle").size)
        assertTrue(textures.isEmpty())
    }
}
