/*
 * Drives ExoPlayerBridge against locally served HLS playlists and stored local videos, with
 * Recorder proxies for Unity's texture and player listeners. After each start, the test waits on
 * the recorded onPlayerReady count. It covers pause, seek, switching streams, composite video and
 * audio, a stream replaced before it is ready, a 404 error and teardown. The pool renders once
 * first, so that onSurfaceSet is recorded before playback starts.
 */
package com.bravebex.exoplayer

import android.os.Environment
import android.os.Looper

import com.bravebex.Device
import com.bravebex.Device.url
import com.bravebex.Recorder
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ExoPlayerBridgeTest {
    private val unity = Recorder()

    private fun video(name: String, durationMs: Int) = "file://${Device.storeVideo(Environment.getExternalStorageDirectory(), name, durationMs).path}"

    @Test
    fun playsSwitchesAndStops() {
        // master.m3u8 points to low/index.m3u8, whose segments last 4.0 + 6.5 s, hence a length of
        // 10,500 ms; other.m3u8 holds one 20 s segment, hence 20,000 ms.
        val hls = Device.serve(mapOf(
            "/master.m3u8" to "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n".toByteArray(),
            "/low/index.m3u8" to "#EXTM3U\n#EXTINF:4.0,\na.ts\n#EXTINF:6.5,\nb.ts\n#EXT-X-ENDLIST\n".toByteArray(),
            "/other.m3u8" to "#EXTM3U\n#EXTINF:20,\nc.ts\n".toByteArray()))
        try {
            Device.launch()
            val pool = ExternalTexturesPoolWrapperObject()
            val bridge = ExoPlayerBridge(pool, unity.proxy<ITextureIdListenerWrapperProxy>(), unity.proxy<ExoPlayerBridgeListener>())
            pool.render()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, unity.named("onSurfaceSet").size)

            bridge.playHLS(hls.url("/master.m3u8"), 1280, 720)
            // Right after playHLS, the player reads as buffering and not playing, until it is
            // ready.
            assertTrue(bridge.getIsBuffering())
            assertFalse(bridge.getIsPlaying())
            Device.idleUntil { unity.named("onPlayerReady").size == 1 }
            assertEquals(10_500L, bridge.getVideoLength())
            assertTrue(bridge.isPrepared())
            assertTrue(bridge.getIsPlaying())

            bridge.setIsPlaying(false)
            assertFalse(bridge.getIsPlaying())
            bridge.setIsPlaying(true)
            assertTrue(bridge.getIsPlaying())
            bridge.setTime(5_000)
            assertEquals(5_000L, bridge.getCurrentTime())

            bridge.switchHLS(hls.url("/other.m3u8"), 1280, 720)
            Device.idleUntil { unity.named("onPlayerReady").size == 2 }
            assertEquals(20_000L, bridge.getVideoLength())
            // The 5,000 ms position carries over to the switched stream.
            assertEquals(5_000L, bridge.getCurrentTime())

            bridge.playComposite(video("v.mp4", 3_000), video("a.m4a", 2_000), 1280, 720)
            Device.idleUntil { unity.named("onPlayerReady").size == 3 }
            // The composite's length follows the 3 s video, not the 2 s audio track.
            assertEquals(3_000L, bridge.getVideoLength())
            bridge.playComposite(video("w.mp4", 4_000), null, 1280, 720)
            Device.idleUntil { unity.named("onPlayerReady").size == 4 }
            assertEquals(4_000L, bridge.getVideoLength())

            // Switched before it is ready, a stream makes way: only the new one reports ready.
            bridge.playHLS(hls.url("/other.m3u8"), 1280, 720)
            bridge.switchHLS(hls.url("/master.m3u8"), 1280, 720)
            Device.idleUntil { unity.named("onPlayerReady").size == 5 }
            // Gives the replaced stream 300 ms and another idle pass to report, and the count must
            // still be 5.
            Thread.sleep(300)
            Device.idleUntil { true }
            assertEquals(5, unity.named("onPlayerReady").size)

            bridge.playHLS(hls.url("/missing.m3u8"), 1280, 720)
            Device.idleUntil { unity.named("onError").isNotEmpty() }
            assertTrue((unity.named("onError").single().single() as String).contains("HTTP 404"))

            // Teardown clears the player field. The wait below treats any thread running a class
            // nested in ExoPlayerBridge, whose name starts with ExoPlayerBridge$, as a player that
            // is still polling.
            bridge.destroyExoPlayer()
            assertNull(bridge.exoPlayer)
            // No player is left polling for its start.
            Device.idleUntil { Thread.getAllStackTraces().keys.none { thread -> thread.stackTrace.any { it.className.startsWith(ExoPlayerBridge::class.java.name + "$") } } }
            pool.render()
            // The next render yields two recycle calls to the texture listener.
            assertEquals(2, unity.named("recycle").size)
        } finally {
            hls.stop(0)
        }
    }
}
