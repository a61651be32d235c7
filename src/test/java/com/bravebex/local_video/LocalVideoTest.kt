/*
 * Covers local video. LocalVideoSearchHandler scans device folders, reports the files to a
 * recorded listener, then reads their metadata and thumbnails; it also reads single files'
 * metadata by promise or at once. The type detector's result is checked too.
 * VlcPlayerWrapperObject plays a file into an external texture from the pool and reports the
 * texture to Unity. The shared engine recorder shows which media objects are released and in what
 * order. Native graphics mode makes thumbnails decode to real bitmaps.
 */
package com.bravebex.local_video

import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.os.Looper

import com.bravebex.Device
import com.bravebex.Device.storeVideo
import com.bravebex.Recorder
import com.bravebex.engine
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy
import com.bravebex.field
import com.bravebex.local_video.data.nano.LocalVideo
import com.bravebex.local_video.wrappers.VlcPlayerWrapperObject

import java.io.File
import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocalVideoTest {
    /**
     * Records calls made through the proxies it creates; tests read them by method name, each as a
     * list of arguments.
     */
    private val unity = Recorder()
    private lateinit var root: File

    @Before
    fun start() {
        Device.launch()
        root = Environment.getExternalStorageDirectory()
    }

    /**
     * Decodes the file list from a recorded callback argument, which must be a byte array.
     */
    private fun files(bytes: Any?) = LocalVideo.LocalVideoFileDataList.parseFrom(bytes as ByteArray).list.toList()

    @Test
    fun scansTheDeviceFoldersThenReadsEachFilesMetadata() {
        val clip = storeVideo(root, "clip.mp4", 90_000)
        val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        storeVideo(movies, "trip.mkv", 5_000)
        File(movies, "notes.txt").writeText("not a video")
        // Copies clip.mp4 into DCIM with the same bytes and modification time. With the text file
        // alongside, the scan must report two titles: the copy appears once and the text file not
        // at all.
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).apply { mkdirs() }, "clip.mp4")
            .apply { writeBytes(clip.readBytes()) }.setLastModified(clip.lastModified())

        val handler = LocalVideoSearchHandler(unity.proxy<LocalVideoSearchResultListener>())
        handler.findLocalVideosRequestEvent("")
        Device.idleUntil { unity.named("onGetDataFolder").isNotEmpty() }
        val found = files(unity.named("onGetDataFolder").single().single())
        assertEquals(listOf("clip.mp4", "trip.mkv"), found.map { it.metadata.title }.sorted())
        // The scan leaves thumbnail paths empty, and each file's folder is its parent directory.
        assertTrue(found.all { it.metadata.pathToTumbnail == "" && File(it.path).parent == it.folder })

        handler.requestMetadata()
        // Metadata arrives through two onUpdateFilesInfo calls, and the titles lose their
        // extensions.
        Device.idleUntil { unity.named("onUpdateFilesInfo").size == 2 }
        val updated = unity.named("onUpdateFilesInfo").flatMap { files(it.single()) }.associateBy { it.metadata.title }
        assertEquals(setOf("clip", "trip"), updated.keys)
        assertEquals(90_000L, updated.getValue("clip").metadata.duration)
        val thumbnail = File(updated.getValue("trip").metadata.pathToTumbnail).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The trip thumbnail decodes to 512 by 288, with blue at pixel (10, 10).
        assertEquals(listOf(512, 288), listOf(thumbnail.width, thumbnail.height))
        assertEquals(Color.BLUE, thumbnail.getPixel(10, 10))
    }

    @Test
    fun readsMetadataByPromiseOrAtOnce() {
        val handler = LocalVideoSearchHandler()
        val video = storeVideo(root, "talk.mp4", 61_000)
        // Counted before the reads, so that only their own releases are compared below.
        val released = engine.named("Media.release").size
        var read: LocalVideo.LocalVideoFileMetadata? = null
        var unread: LocalVideo.LocalVideoFileMetadata? = null
        handler.getVideoMetadataRequestEvent(video.path).success { read = it }
        // A missing file still resolves its promise.
        handler.getVideoMetadataRequestEvent(File(root, "gone.mp4").path).success { unread = it }
        Device.idleUntil { read != null && unread != null }
        assertEquals(61_000L, read!!.duration)
        // The engine reports what it can't read as unknown; the title is then the file's name.
        assertEquals(listOf("gone", -1L), listOf(unread!!.title, unread!!.duration))
        // Three reads in all, two by promise and one at once, each releasing two media objects: 3
        // × 2 = 6.
        assertEquals(61_000L, handler.getVideoMetadataRequestEventSync(video.path)!!.duration)
        // Each read frees the engine's media: its own and the thumbnail's.
        assertEquals(released + 6, engine.named("Media.release").size)
    }

    @Test
    fun recognizesTheVideoType() {
        val video = storeVideo(root, "pano.mp4", 1_000)
        val handler = LocalVideoTypeDetectionHandler()
        var heardOn: Thread? = null
        // The listener is expected on the main thread; the result itself is read from resultArray
        // afterwards.
        handler.recognize(video.path, object : LocalVideoTypeDetectionResultListener {
            override fun onResult() {
                heardOn = Thread.currentThread()
            }
        })
        Device.idleUntil { heardOn != null }
        assertEquals(Looper.getMainLooper().thread, heardOn)
        // A plain stored video is recognized as neither panoramic nor stereo (mode 0).
        val result = handler.resultArray.toRecognizerResult()
        assertNotNull(result)
        assertFalse(result.isPanoramic)
        assertEquals(0, result.stereoMode)
    }

    @Test
    fun playsAFileIntoTheTextureAndRewindsAtTheEnd() {
        val file = storeVideo(root, "clip.mp4", 4_000)
        val pool = ExternalTexturesPoolWrapperObject()
        val player = VlcPlayerWrapperObject(pool, unity.proxy<ITextureIdListenerWrapperProxy>())
        val looper = shadowOf(Looper.getMainLooper())
        // Renders and idles first so the pool has its texture before playback starts.
        pool.render()
        looper.idle()

        player.playCurrentFile(file.path, false)
        looper.idle()
        assertTrue(player.playing())
        assertEquals(4_000L, player.duration())
        // The texture dimensions are read from the player's private fields.
        assertEquals(listOf(64, 36), listOf(player.field("textureWidth"), player.field("textureHeight")))

        player.setPosition(1_000)
        player.pause()
        assertFalse(player.playing())
        assertEquals(1_000L, player.position())
        player.play()
        looper.idleFor(Duration.ofMillis(1_500))
        // Resumed at 1000 ms, 1500 ms of playback gives 2500 ms.
        assertEquals(2_500L, player.position())

        // Another 2000 ms passes the 4000 ms end (2500 + 2000 = 4500), so playback stops and the
        // position returns to 0.
        looper.idleFor(Duration.ofMillis(2_000))
        assertFalse(player.playing())
        assertEquals(0L, player.position())

        // Sound alone plays too, and the texture keeps its size.
        val song = File(root, "song.mp3").apply { writeBytes(ByteArray(100)) }
        // Robolectric's retriever reports 3000 ms for the zero-filled file, so it plays as sound
        // alone.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        player.playCurrentFile(song.path, false)
        looper.idle()
        assertTrue(player.playing())
        assertEquals(listOf(64, 36), listOf(player.field("textureWidth"), player.field("textureHeight")))

        engine.calls.clear()
        player.release()
        pool.render()
        // release frees the media, then the player, then LibVLC; after the render, two recycles
        // have reached Unity.
        assertEquals(listOf("Media.release", "MediaPlayer.release", "LibVLC.release"), engine.calls.map { it.first })
        assertEquals(2, unity.named("recycle").size)
    }
}
