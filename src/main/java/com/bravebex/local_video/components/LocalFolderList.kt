package com.bravebex.local_video.components

import android.os.Environment

/**
 * The folders of the device's shared storage where videos are kept, the storage root first.
 */
object LocalFolderList {
    private val mediaFolders = listOf(
        Environment.DIRECTORY_MOVIES,
        Environment.DIRECTORY_DCIM,
        Environment.DIRECTORY_DOWNLOADS,
        Environment.DIRECTORY_PICTURES
    )

    fun findDeviceFolders(): List<String> {
        val root = Environment.getExternalStorageDirectory()
        return listOf(root.absolutePath) + mediaFolders.map { Environment.getExternalStoragePublicDirectory(it).absolutePath }
    }
}
