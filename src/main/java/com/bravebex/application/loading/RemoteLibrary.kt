package com.bravebex.application.loading

import java.io.File

/**
 * A native library that is fetched in the libraries zip, under the same file name as in the
 * folder it is unpacked into.
 */
class RemoteLibrary(val name: String) {
    val filename: String
        get() = "lib$name.so"

    fun load() {
        System.loadLibrary(name)
    }

    fun load(folder: File) {
        System.load(File(folder, filename).absolutePath)
    }
}
