package com.bravebex.application.loading

import android.content.Context

import com.bravebex.application.ApplicationConfiguration

import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.setProperty

import java.io.File
import java.net.URL

import kotlin.concurrent.thread

import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred

import org.jetbrains.anko.runOnUiThread

/**
 * Makes sure that the OBB and the libraries zip are on disk and the zip's libraries are unpacked.
 * The promise is settled on the UI thread.
 */
class RemoteLibrariesDownloader(
    val context: Context,
    progressObserver: ILoaderProgress.ILoaderProgressObserver
) {
    internal val deferred = deferred<Unit, Exception>()
    internal val info: IRemoteLibrariesInfo = ApplicationConfiguration.remoteLibrariesInfo
    internal val progress = LoaderProgress(context, progressObserver)

    fun ensureLibrariesDownloaded(): Promise<Unit, Exception> {
        thread { DownloadStep(this).run() }
        return deferred.promise
    }
}

/**
 * Fetches the two files; any failure, its sub step's included, rejects the download.
 */
internal class DownloadStep(val outer: RemoteLibrariesDownloader) {
    val deferred get() = outer.deferred

    fun run() {
        try {
            fetch(outer.info.obb) { outer.progress.updateObbProgress(it) }
            fetch(outer.info.zip) { outer.progress.updateZipProgress(it) }
            DownloadSubStep(this).run()
        } catch (e: Exception) {
            outer.context.runOnUiThread(RejectDownloadCallback(this, e))
        }
    }

    /**
     * The tag keeps the URL of the last complete fetch, so a file already on disk is kept.
     */
    private fun fetch(file: DownloadedFileInfo, progress: (Double) -> Unit) {
        val target = File(file.destination, file.filename)
        if (target.exists() && outer.context.getProperty(file.sharedPreferencesTag, "") == file.url) {
            progress(1.0)
            return
        }
        val connection = URL(file.url).openConnection()
        val length = connection.contentLengthLong
        file.destination.mkdirs()
        connection.getInputStream().use { input ->
            target.outputStream().use { output ->
                val buffer = ByteArray(BUFFER_SIZE)
                var loaded = 0L
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    loaded += read
                    if (length > 0) progress(loaded.toDouble() / length)
                }
            }
        }
        outer.context.setProperty(file.sharedPreferencesTag, file.url)
        progress(1.0)
    }

    companion object {
        private const val BUFFER_SIZE = 64 * 1024
    }
}

/**
 * Unpacks the libraries of the fetched zip and resolves the download.
 */
internal class DownloadSubStep(val outer: DownloadStep) {
    fun run() {
        ZipLoader(outer.outer.info, outer.outer.progress).unzipLibraries()
        outer.outer.context.runOnUiThread(ResolveDownloadCallback(this))
    }
}
