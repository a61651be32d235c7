package com.bravebex

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper

import com.bravebex.vr.LauncherActivity
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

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
}
