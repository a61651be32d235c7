/*
 * Plays a Unity session against the real plug-in objects. It builds the texture pool and the
 * browser wrapper with printing proxies, renders until the browser reports ready, opens a session,
 * loads a second page and then runs a local video search. Each proxy call is recorded in unity and
 * printed with its arguments, and these recorded calls are what the waiting loops poll.
 */
package com.bravebex

import android.os.Environment
import android.os.Looper

import com.bravebex.browser.wrappers.BrowserWrapperObject
import com.bravebex.browser.wrappers.IBrowserLifecycleWrapperProxy
import com.bravebex.browser.wrappers.IGeckoEventHandlerWrapperProxy
import com.bravebex.browser.wrappers.IGeckoSessionListenerWrapperProxy
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy
import com.bravebex.local_video.LocalVideoSearchHandler
import com.bravebex.local_video.LocalVideoSearchResultListener
import com.bravebex.local_video.data.nano.LocalVideo

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Does Unity's part for the plug-in objects: its proxies print what they receive. Run: see README.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class UnityHostExample {
    private val unity = Recorder()

    /**
     * Byte-array arguments are parsed as LocalVideoFileDataList and shown as their file paths.
     * OnLoadRequest answers true, so every load goes ahead; other calls answer null, which
     * Recorder.proxy turns into false for boolean methods.
     */
    private inline fun <reified T> printing(): T = unity.proxy<T> { name, args ->
        val shown = args.map { if (it is ByteArray) LocalVideo.LocalVideoFileDataList.parseFrom(it).list.map { f -> f.path } else it }
        println("Unity <- ${T::class.java.simpleName}.$name$shown")
        if (name == "OnLoadRequest") true else null
    }

    @Test
    fun run() {
        Device.launch()
        // Puts a 100-byte file into external storage so that the search has something to find.
        File(Environment.getExternalStorageDirectory(), "holiday.mp4").writeBytes(ByteArray(100))
        val main = shadowOf(Looper.getMainLooper())

        val pool = ExternalTexturesPoolWrapperObject()
        val browser = BrowserWrapperObject()
        browser.initConfiguration(1280, 720, "", "browser", printing<IGeckoEventHandlerWrapperProxy>(),
            printing<IGeckoSessionListenerWrapperProxy>(), printing<IBrowserLifecycleWrapperProxy>(), pool,
            printing<ITextureIdListenerWrapperProxy>())
        // Each pass renders the pool and drains the main looper, until onBrowserReady has been
        // recorded.
        while (unity.named("onBrowserReady").isEmpty()) {
            pool.render()
            main.idle()
        }
        browser.startNewSessionAsync(1, "https://start.example/")
        main.idle()
        browser.loadUrl("https://news.example/")
        main.idle()

        LocalVideoSearchHandler(printing<LocalVideoSearchResultListener>()).findLocalVideosRequestEvent("")
        Device.idleUntil { unity.named("onGetDataFolder").isNotEmpty() }
    }
}
