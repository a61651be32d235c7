/*
 * Describes the native libraries fetched at runtime: the OBB and zip downloads, the library list,
 * and how the VLC ones load. Its librariesDirectory is the same folder that
 * ApplicationConfiguration.setupGeckoLoader gives to GeckoLoader.
 */
package com.bravebex.application.loading

import android.content.Context

import com.bravebex.application.ApplicationConfiguration

class RemoteLibrariesInfo(
    val context: Context,
    override val obb: DownloadedFileInfo,
    override val zip: DownloadedFileInfo
) : IRemoteLibrariesInfo {

    override val librariesDirectory = ApplicationConfiguration.remote_libraries_folder(context)

    /**
     * Each URL joins the CDN base with a file name. The OBB goes to obbDir and the zip to the
     * app's external files folder, where !! throws if that folder is unavailable.
     */
    constructor(context: Context, obbFilename: String, zipFilename: String)
            : this(
        context,
        obb = DownloadedFileInfo(
            "$cdnUrl$obbFilename",
            context.obbDir,
            obbFilename,
            "LATEST_DOWNLOADED_OBB"
        ),
        zip = DownloadedFileInfo(
            "$cdnUrl$zipFilename",
            context.getExternalFilesDir(null)!!,
            zipFilename,
            "LATEST_DOWNLOADED_ZIP"
        )
    )

    private val remoteVlcLibraries = listOf(
        RemoteLibrary("c++_shared"),
        RemoteLibrary("vlc"),
        RemoteLibrary("vlcjni")
    )
    private val remoteGeckoLibraries = listOf(
        RemoteLibrary("freebl3"),
        RemoteLibrary("lgpllibs"),
        RemoteLibrary("mozavcodec"),
        RemoteLibrary("mozavutil"),
        RemoteLibrary("nss3"),
        RemoteLibrary("nssckbi"),
        RemoteLibrary("plugin-container"),
        RemoteLibrary("softokn3"),
        RemoteLibrary("xul")
    )

    // we should call RemoteLibrary.load() manually for Vlc
    private val manuallyLoadedLibraries = remoteVlcLibraries

    /**
     * Built anew on each read: three VLC entries, then nine Gecko entries.
     */
    override val remoteLibraries get() = remoteVlcLibraries + remoteGeckoLibraries

    override fun loadLibrariesInMemory(remote: Boolean) {
        // Without remote, each library loads with no folder given. With remote, the folder is
        // created if absent and each library loads from it.
        if (!remote) {
            manuallyLoadedLibraries.forEach {
                it.load()
            }
        } else {
            if (!librariesDirectory.exists()) {
                librariesDirectory.mkdirs()
            }

            manuallyLoadedLibraries.forEach {
                it.load(librariesDirectory)
            }
        }
    }

    companion object {
        /**
         * The CDN_URL_PROPERTY setting points the downloads at another server.
         */
        const val CDN_URL_PROPERTY = "bravebex.cdn.url"
        /**
         * The property is read on each access and falls back to the default base.
         */
        private val cdnUrl get() = System.getProperty(CDN_URL_PROPERTY, "https://static.example/apps/unity/assets/")
    }
}
