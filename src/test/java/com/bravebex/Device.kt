package com.bravebex

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Looper

import com.bravebex.application.loading.RemoteLibrariesInfo
import com.bravebex.main.R
import com.bravebex.vr.LauncherActivity
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource

/**
 * The device that the tests run the app on: Robolectric with shared storage mounted and the
 * install-time permissions granted, before the app starts. Test classes use
 * @LazyApplication(ON) so that the app starts here.
 */
object Device {

    fun start(): Application {
        ShadowEnvironment.addExternalDir("storage")
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        ShadowStatFs.registerStats(application.filesDir.parentFile, 1_000_000, 500_000, 500_000)
        return application
    }

    fun launch(intent: Intent? = null): ActivityController<LauncherActivity> {
        start()
        return Robolectric.buildActivity(LauncherActivity::class.java, intent).setup()
    }

    /**
     * The onboarding screen that the launcher shows.
     */
    val LauncherActivity.screen get() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /**
     * Runs the main looper until condition holds; work of other threads posts to it meanwhile.
     */
    fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /**
     * A server on 127.0.0.1 that answers each path with its bytes, and 404 for any other.
     */
    fun serve(files: Map<String, ByteArray>): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = files[exchange.requestURI.path]
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.use { it.write(body) }
                }
                exchange.close()
            }
            start()
        }

    fun HttpServer.url(path: String) = "http://127.0.0.1:${address.port}$path"

    /**
     * The CDN that RemoteLibrariesInfo's setting names: a server of these files.
     */
    fun cdn(files: Map<String, ByteArray> = emptyMap()): HttpServer =
        serve(files).also { System.setProperty(RemoteLibrariesInfo.CDN_URL_PROPERTY, it.url("/")) }

    /**
     * A video file in the device's storage: the host's media reader knows its duration, its size and a
     * frame.
     */
    fun storeVideo(folder: File, name: String, durationMs: Int): File {
        val file = File(folder.apply { mkdirs() }, name).apply { writeBytes(ByteArray(100)) }
        val source = DataSource.toDataSource(file.path)
        mapOf(MediaMetadataRetriever.METADATA_KEY_DURATION to "$durationMs", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "64",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "36").forEach { (key, value) ->
            ShadowMediaMetadataRetriever.addMetadata(source, key, value)
        }
        ShadowMediaMetadataRetriever.addFrame(source, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        return file
    }
}
