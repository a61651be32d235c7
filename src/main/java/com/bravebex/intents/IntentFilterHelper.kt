/*
 * Turns an incoming Intent into data held in process-wide static fields, at most once per process
 * for each of two kinds. initializeMediaFilter looks up the opened image or video in the media
 * store through OpenFileUtils, builds a protobuf nano message and serializes it into
 * imageInfoBytes or localVideoInfoBytes. initializeRemoteVideoFilter copies a mode, an id and a
 * title from the intent extras. Each method sets its guard flag before any other work, so later
 * calls do nothing even if the first call returned early or threw. Readers see null, 0 or an empty
 * title until the matching method has filled a field.
 */
package com.bravebex.intents

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.annotation.Keep
import com.bravebex.basevr.utils.FdLog
import com.bravebex.local_video.LocalVideoSearchHandler
import com.bravebex.local_video.data.nano.LocalVideo
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.google.protobuf.nano.CodedOutputByteBufferNano
import java.io.File

public object IntentFilterHelper {
    /**
     * Once set, these flags make the matching initializer return immediately, and nothing here
     * resets them.
     */
    private var initMedia = false
    private var initRemote = false
    @JvmStatic
    public var imageInfoBytes: ByteArray? = null
    @JvmStatic
    public var localVideoInfoBytes: ByteArray? = null
    @JvmStatic
    public var remoteVideoMode: Int = 0
    @JvmStatic
    public var remoteVideoTitle: String = ""
    @JvmStatic
    public var remoteVideoId: String? = null

    @Keep
    public fun initializeMediaFilter(intent: Intent) {
        if (initMedia) {
            return
        }
        initMedia = true
        intent.type?.let { type ->
            when {
                type.contains("image/") -> {
                    // getExternalImageModel throws when the id, width or height is missing, and
                    // that exception leaves this call with initMedia already true.
                    intent.data?.let { externalImage ->
                        val externalImageModel = OpenFileUtils.getExternalImageModel(
                            itemUri = externalImage,
                            searchSpace = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        )
                        // Sizing the array to serializedSize lets writeTo fill it exactly, because
                        // the nano encoder throws when its buffer runs out of space.
                        imageInfoBytes = ByteArray(externalImageModel.serializedSize)
                        externalImageModel.writeTo(CodedOutputByteBufferNano.newInstance(imageInfoBytes))
                    }
                }
                type.contains("video/") -> {
                    intent.data?.let { externalVideo ->
                        // Native libraries required before reading video metadata
                        listOf("c++_shared", "vlc", "vlcjni").forEach(
                            System::loadLibrary
                        )

                        // A video with no path in the media store leaves the bytes null.
                        val externalVideoModel = OpenFileUtils.getExternalVideoModel(
                            itemUri = externalVideo,
                            searchSpace = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        ) ?: return

                        FdLog.w("VLC ", externalVideoModel)

                        val localVideoSearchManager = LocalVideoSearchHandler()
                        // A null metadata result throws here, after the native libraries are
                        // loaded and with the flag already set, so no video bytes are stored.
                        val metadata: LocalVideo.LocalVideoFileMetadata = localVideoSearchManager.getVideoMetadataRequestEventSync(externalVideoModel) ?: throw NullPointerException()

                        val localVideoFileInfo = LocalVideo.LocalVideoFileData()

                        localVideoFileInfo.path = externalVideoModel
                        localVideoFileInfo.metadata = metadata
                        // The folder is the parent directory of the media-store path, so
                        // /sdcard/Movies/a.mp4 gives /sdcard/Movies.
                        localVideoFileInfo.folder = File(externalVideoModel).parent

                        localVideoInfoBytes = ByteArray(localVideoFileInfo.serializedSize)
                        localVideoFileInfo.writeTo(CodedOutputByteBufferNano.newInstance(localVideoInfoBytes))
                    }
                }
            }
        }
    }

    @Keep
    public fun initializeRemoteVideoFilter(intent: Intent?) {
        if (initRemote) {
            return
        }

        initRemote = true

        val bundle: Bundle

        // Without a resource_mode extra the method returns, yet initRemote stays true, so a later
        // intent that carries the extras is ignored.
        if (intent?.hasExtra("resource_mode") == true) {
            bundle = intent.extras ?: return
        } else {
            return
        }

        remoteVideoMode = bundle.getInt("resource_mode")
        FdLog.d("Open video with mode $remoteVideoMode")

        // The parcelable ResourceModel is read first. Any exception while unparcelling it is only
        // logged, and the string extras below still apply.
        try {
            bundle.getParcelable<ResourceModel?>("resource_item")?.run {
                remoteVideoId = schemeId
                remoteVideoTitle = title
            }
        } catch (e: Exception) {
            FdLog.d("cannot read resourceModel")
        }

        // String extras take precedence over the parcelable's schemeId and title. When a string
        // extra is absent, the earlier value is kept: if resource_title is missing, the parcel's
        // title stays.
        remoteVideoId = bundle.getString("resource_scheme_id") ?: remoteVideoId
        remoteVideoTitle = bundle.getString("resource_title") ?: remoteVideoTitle
    }
}
