/*
 * Scans device folders on a background thread, collects video files the metadata reader accepts,
 * and posts them to the listener on the UI thread as a serialized protobuf list. Entries start
 * with placeholder metadata. requestMetadata later reads the real metadata for each entry through
 * the executor and posts every entry separately as it completes. Both paths share localVideoFiles,
 * so requestMetadata only sees the entries of a scan that has already filled the list.
 */
package com.bravebex.local_video

import androidx.annotation.Keep
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.executeSafe
import com.bravebex.local_video.components.LocalFolderList
import com.bravebex.local_video.components.VideoMetadataReader
import com.bravebex.local_video.data.nano.LocalVideo
import com.google.protobuf.nano.CodedOutputByteBufferNano
import nl.komponents.kovenant.Deferred
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread

class LocalVideoSearchHandler() {
    private var TAG = LocalVideoSearchHandler::class.java.simpleName

    constructor(listener: LocalVideoSearchResultListener) : this() {
        this.listener = listener
    }

    /**
     * Created on first use, so the scan alone never builds it.
     */
    private val executor by lazy { createExecutor() }
    /**
     * Built on first use with whichever activity is current at that moment.
     */
    private val reader by lazy { VideoMetadataReader(activity) }
    /**
     * Replaced at the start of each scan, and requestMetadata iterates whichever list this holds
     * when it is called.
     */
    private var localVideoFiles = ArrayList<LocalVideo.LocalVideoFileData>(100)
    private var listener: LocalVideoSearchResultListener? = null
    /**
     * Re-read on every access, so each UI post goes to the activity that is current at that time.
     */
    private val activity
        get() = ApplicationConfiguration.currentActivity


    @Keep
    fun findLocalVideosRequestEvent(pathToThumbnails: String) {

        thread {
            // A fresh list keeps a rescan from appending to the previous results.
            localVideoFiles = ArrayList<LocalVideo.LocalVideoFileData>(100)
            val paths = LocalFolderList.findDeviceFolders()
            // Holds "size:modified:name" keys rather than paths. For example, a 1000-byte "a.mp4"
            // copied with the same timestamp into two folders gives the same key twice, and only
            // the first copy is kept. Folders that listFiles cannot read return null and are
            // skipped.
            val filePathList = mutableSetOf<String>()
            paths.forEach { path ->
                File(path).listFiles()?.forEach {
                    // Files with the same size, modification time and name are treated as duplicates
                    val dataHash = String.format(
                        Locale.ENGLISH,
                        "%d:%d:%s",
                        it.length(),
                        it.lastModified(),
                        it.name
                    )

                    if (dataHash !in filePathList) {
                        filePathList.add(dataHash)
                        // The key is recorded before this check, so a rejected file also blocks
                        // any later file with the same key.
                        if (reader.canReadMetadata(it)) {
                            localVideoFiles.add(LocalVideo.LocalVideoFileData().apply {
                                this.path = it.absolutePath
                                folder = it.parentFile.absolutePath
                                metadata = LocalVideo.LocalVideoFileMetadata().apply {
                                    title = it.name
                                    pathToTumbnail = ""
                                    // Placeholders with an empty thumbnail path and zero duration,
                                    // which requestMetadata later replaces.
                                    duration = 0L
                                }
                            })
                        }
                    }
                }
            }


            val dataList = LocalVideo.LocalVideoFileDataList()
            dataList.list = localVideoFiles.toTypedArray()
            // The buffer is sized exactly to serializedSize so writeTo fills it completely.
            val resultArray = ByteArray(dataList.serializedSize)
            dataList.writeTo(CodedOutputByteBufferNano.newInstance(resultArray))
            // Posted to the UI thread to match the listener's @MainThread contract.
            activity.runOnUiThread {
                listener?.onGetDataFolder(resultArray)
            }


        }


    }

    @Keep
    fun requestMetadata() {

        // Each entry starts its own async read, so updates arrive in completion order rather than
        // list order. Rejected reads produce no callback because only success is handled.
        localVideoFiles.map { localVideo ->
            val path = localVideo.path
            getVideoMetadataRequestEvent(path).success { metadata ->
                localVideo.metadata = metadata
                (LocalVideo.LocalVideoFileDataList().apply {

                    // The list holds only this one entry, so each onUpdateFilesInfo call describes
                    // a single file.
                    list = arrayListOf(localVideo).toTypedArray()
                }).run {
                    ByteArray(serializedSize).apply {
                        writeTo(CodedOutputByteBufferNano.newInstance(this))
                        activity.runOnUiThread {
                            listener?.onUpdateFilesInfo(this)
                        }
                    }
                }
            }
        }

    }

    @Keep
    fun getVideoMetadataRequestEvent(
        mediaPath: String,
        thumbnailWidth: Int = 512,
        thumbnailHeight: Int = 288
    ): Promise<LocalVideo.LocalVideoFileMetadata, Exception> {
        // Settled on the executor thread. A null result from the reader becomes a rejection.
        val deferred: Deferred<LocalVideo.LocalVideoFileMetadata, Exception> = deferred()
        executor.executeSafe {
            try {
                val file = File(mediaPath)
                val meta = reader.readMetadata(file, thumbnailWidth, thumbnailHeight)
                if (meta != null) {
                    deferred.resolve(meta)
                } else {
                    deferred.reject(Exception("Empty :("))
                }

            } catch (e: Exception) {
                deferred.reject(e)
            }
        }

        return deferred.promise
    }

    @Keep
    fun getVideoMetadataRequestEventSync(mediaPath: String?): LocalVideo.LocalVideoFileMetadata? {
        val file = File(mediaPath)

        // Runs on the caller's thread and passes forceRead = true, which the async path does not.
        return reader.readMetadata(file, 512, 288, forceRead = true)


    }
}
