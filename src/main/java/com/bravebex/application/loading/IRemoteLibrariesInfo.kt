/*
 * Where the OBB and libraries zip come from, where libraries go, and which to load.
 */
package com.bravebex.application.loading

import java.io.File

interface IRemoteLibrariesInfo {
    val obb: DownloadedFileInfo
    val zip: DownloadedFileInfo
    val librariesDirectory: File
    val remoteLibraries: List<RemoteLibrary>

    fun loadLibrariesInMemory(remote: Boolean)
}
