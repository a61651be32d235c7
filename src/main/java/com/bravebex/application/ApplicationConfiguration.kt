/*
 * Holds process-wide state: the remote library description, the current activity and the Gecko
 * runtime, each lateinit, so reading one before it is assigned throws. For split downloads it
 * points GeckoLoader at the private remote library folder. It also creates and stops the runtime.
 */
package com.bravebex.application

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import com.bravebex.application.loading.RemoteLibrariesInfo
import com.bravebex.browser.CrashHandler

import org.mozilla.gecko.mozglue.GeckoLoader
import org.mozilla.geckoview.GeckoRuntime
import org.mozilla.geckoview.GeckoRuntimeSettings

@SuppressLint("StaticFieldLeak")
object ApplicationConfiguration {

    lateinit var remoteLibrariesInfo: RemoteLibrariesInfo
    lateinit var currentActivity: Activity
    lateinit var geckoRuntime: GeckoRuntime

    fun onLibraryDownloaded(context: Context, split: Boolean) {
        // The loader path is set before the libraries load. With split false the path is left
        // unchanged and the libraries load without a folder.
        setupGeckoLoader(context, split)
        remoteLibrariesInfo.loadLibrariesInMemory(split)
    }

    fun setupGeckoLoader(context: Context, split: Boolean) {
        if (split) {
            val currentLibrariesFolder = remote_libraries_folder(context)
            GeckoLoader.customLibraryPath = currentLibrariesFolder.absolutePath
        }
    }

    fun remote_libraries_folder(context: Context) = context.getDir("remote_libraries", Context.MODE_PRIVATE)

    fun startGeckoRuntime(context: Context) {
        GeckoRuntime.create(
            context,
            GeckoRuntimeSettings.Builder()
                .useContentProcessHint(false)
                .remoteDebuggingEnabled(true)
                .consoleOutput(true)
                .crashHandler(CrashHandler::class.java)
                .build()
        ).also {
            geckoRuntime = it
        }
    }

    fun shutdownGeckoRuntime() {
        // startGeckoRuntime must have run first, since geckoRuntime is lateinit.
        geckoRuntime.shutdown()
    }
}
