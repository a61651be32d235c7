/*
 * Tests how IntentFilterHelper reads the intents that start the app: remote-video extras on the
 * launch intent, and images or videos opened from other apps with ACTION_VIEW. A fake media store
 * registered under the "media" authority answers queries from the shared rows list, which each
 * test fills. The helper reads each intent only once per process, so newProcess resets its private
 * flags by reflection before each launch, and setup also resets them before the device starts. The
 * decoded media are checked as the protobuf bytes the helper exposes.
 */
package com.bravebex.intents

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment

import com.bravebex.Device
import com.bravebex.Device.storeVideo
import com.bravebex.downloading.NativeLibraries
import com.bravebex.image_gallery.data.nano.PhotoGallery
import com.bravebex.local_video.data.nano.LocalVideo
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.unity3d.player.UnityPlayerActivity

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class IntentFilterHelperTest {

    /** The device's media store: rows found by id in the URI, or by the path that the selection asks for. */
    class MediaStoreProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Builds a cursor with the requested columns, in projection order. A row matches when its
         * _id equals the URI's last segment or its _data equals the first selection argument.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply {
                rows.filter { it["_id"] == uri.lastPathSegment || it["_data"] == args?.firstOrNull() }
                    .forEach { row -> addRow(projection!!.map { row[it] }) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        /**
         * Kept in the companion so that the provider Robolectric creates and the tests see the
         * same rows.
         */
        val rows = mutableListOf<Map<String, String>>()
    }

    /** The helpers read each intent once per process. */
    private fun newProcess() = listOf("initMedia", "initRemote").forEach {
        // Both fields are static, so they are set with a null receiver.
        IntentFilterHelper::class.java.getDeclaredField(it).apply { isAccessible = true }.setBoolean(null, false)
    }

    @Before
    fun start() {
        newProcess()
        Device.start()
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
    }

    @Test
    fun remoteVideoExtrasOfTheLaunchingIntent() {
        val model = ResourceModel("id-1", "Title 1")
        Device.launch(Intent().putExtra("resource_mode", 2).putExtra("resource_item", model))
        // In mode 2 the id and the title both come from the parcelled model.
        assertEquals(listOf(2, "id-1", "Title 1"),
            listOf(IntentFilterHelper.remoteVideoMode, IntentFilterHelper.remoteVideoId, IntentFilterHelper.remoteVideoTitle))

        newProcess()
        // In mode 1, with resource_scheme_id present, the id comes from that extra, while the
        // title still comes from the model.
        Device.launch(Intent().putExtra("resource_mode", 1).putExtra("resource_item", model).putExtra("resource_scheme_id", "id-2"))
        assertEquals(listOf(1, "id-2", "Title 1"),
            listOf(IntentFilterHelper.remoteVideoMode, IntentFilterHelper.remoteVideoId, IntentFilterHelper.remoteVideoTitle))
    }

    /** Another app opens a file with this one: the intent that started the activity which took it. */
    private fun openedWith(uri: String, type: String): Intent {
        // Asserts that the manifest sends the view intent to UnityPlayerActivity alone. It then
        // builds that activity with the intent and returns the intent the activity holds.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uri), type)
        val taken = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(intent, 0)
        assertEquals(listOf(UnityPlayerActivity::class.java.name), taken.map { it.activityInfo.name })
        return Robolectric.buildActivity(UnityPlayerActivity::class.java, intent).setup().get().intent
    }

    @Test
    fun imageOrVideoOpenedFromAnotherApp() {
        Device.launch()
        rows.clear()
        rows.add(mapOf("_id" to "5", "_data" to "/storage/a.jpg", "width" to "640", "height" to "480", "_display_name" to "a.jpg"))
        // The same row must be found by content URI, through id 5, and by file URI, through its
        // path, giving identical image data.
        listOf("content://media/external/images/media/5", "file:///storage/a.jpg").forEach {
            newProcess()
            IntentFilterHelper.initializeMediaFilter(openedWith(it, "image/jpeg"))
            val image = PhotoGallery.ImageInfoData.parseFrom(IntentFilterHelper.imageInfoBytes)
            assertEquals(listOf(5L, "/storage/a.jpg", 640, 480, "a.jpg"), listOf(image.rid, image.dataPath, image.width, image.height, image.title))
        }

        // Loads the native libraries that the video path needs before any video is opened.
        listOf("c++_shared", "vlc", "vlcjni").forEach { NativeLibraries.sharedObject(it) }
        // A video that the media store doesn't know is not taken.
        newProcess()
        IntentFilterHelper.initializeMediaFilter(openedWith("content://media/external/video/media/8", "video/mp4"))
        assertEquals(null, IntentFilterHelper.localVideoInfoBytes)

        // The stored video lasts 7000 ms. Row 9 points at its path, and the title is the file name
        // without its extension.
        val video = storeVideo(File(Environment.getExternalStorageDirectory(), "Movies"), "trip.mp4", 7_000)
        rows.add(mapOf("_id" to "9", "_data" to video.path))
        newProcess()
        IntentFilterHelper.initializeMediaFilter(openedWith("content://media/external/video/media/9", "video/mp4"))
        val opened = LocalVideo.LocalVideoFileData.parseFrom(IntentFilterHelper.localVideoInfoBytes)
        assertEquals(listOf(video.path, video.parent, "trip", 7_000L),
            listOf(opened.path, opened.folder, opened.metadata.title, opened.metadata.duration))
    }
}
