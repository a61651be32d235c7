package com.bravebex.local_video

import android.os.Environment
import android.os.Looper

import com.bravebex.Device
import com.bravebex.Recorder
import com.bravebex.engine
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy
import com.bravebex.field
import com.bravebex.local_video.wrappers.VlcPlayerWrapperObject
import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class VlcPlayerTest {

    @Test
    fun playsAFileIntoTheTextureAndRewindsAtTheEnd() {
        Device.launch()
        val file = Device.storeVideo(Environment.getExternalStorageDirectory(), "clip.mp4", 4_000)
        val unity = Recorder()
        val pool = ExternalTexturesPoolWrapperObject()
        val player = VlcPlayerWrapperObject(pool, unity.proxy<ITextureIdListenerWrapperProxy>())
        val looper = shadowOf(Looper.getMainLooper())
        pool.render()
        looper.idle()

        player.playCurrentFile(file.path, false)
        looper.idle()
        assertTrue(player.playing())
        assertEquals(4_000L, player.duration())
        assertEquals(listOf(64, 36), listOf(player.field("textureWidth"), player.field("textureHeight")))

        player.setPosition(1_000)
        player.pause()
        assertFalse(player.playing())
        assertEquals(1_000L, player.position())
        player.play()
        looper.idleFor(Duration.ofMillis(1_500))
        assertEquals(2_500L, player.position())

        looper.idleFor(Duration.ofMillis(2_000))
        assertFalse(player.playing())
        assertEquals(0L, player.position())

        engine.calls.clear()
        player.release()
        pool.render()
        assertEquals(listOf("Media.release", "MediaPlayer.release", "LibVLC.release"), engine.calls.map { it.first })
        assertEquals(2, unity.named("recycle").size)
    }
}
