package com.bravebex.application.loading

import android.annotation.SuppressLint
import android.os.StatFs
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * Unzips remote libraries into the libraries directory.
 *
 * @param [info] info for remote libraries
 * @param [progress] progress for listening
 */
class ZipLoader(
    val info: IRemoteLibrariesInfo,
    val progress: ILoaderProgress
) {
    /** buffer size */
    private val bufferSize = 4096

    /** Unzips libraries. */
    fun unzipLibraries() {
        val zipFile = File(info.zip.destination, info.zip.filename)
        // Closed however the unzip ends.
        ZipFile(zipFile).use { zip ->
            if (!info.librariesDirectory.exists()) {
                info.librariesDirectory.mkdirs()
            }
            var sumLength: Long = 0
            for (remoteLib in info.remoteLibraries) {
                val zipEntry = zip.getEntry(zipFilename(remoteLib))
                sumLength += zipEntry.size
            }
            // Check free space
            val freeSpace = getFreeSpace(info.librariesDirectory)
            if (0 <= freeSpace && sumLength > freeSpace) {
                throw IllegalStateException("Not Enough memory")
            }
            var currentLength: Long = 0
            for (remoteLib in info.remoteLibraries) {
                val zipEntry = zip.getEntry(zipFilename(remoteLib))
                if (zipEntry != null) {
                    writeFile(
                        File(info.librariesDirectory, remoteLib.filename),
                        zipEntry, zip, sumLength, currentLength
                    )
                    currentLength += zipEntry.size
                }
            }
        }
        progress.unzipProgress(1.0)
    }

    /**
     * Function get library filename from archive
     * @param [library] remote library
     * @return [String] archive filename
     */
    private fun zipFilename(library: RemoteLibrary) = library.filename

    /**
     * Writes one loaded file
     * @param [fileName] file name
     * @param [zipEntry] zip entry
     * @param [zipFile] zip file
     * @param [zipLength] total length of the libraries in the zip
     * @param [currentLength] current length
     */
    @SuppressLint("SetWorldReadable")
    private fun writeFile(
        fileName: File,
        zipEntry: ZipEntry,
        zipFile: ZipFile,
        zipLength: Long,
        currentLength: Long
    ) {
        fileName.delete()
        var fileLength: Long = 0
        FileOutputStream(fileName).use { os ->
            zipFile.getInputStream(zipEntry).use { zipInputStream ->
                val buffer = ByteArray(bufferSize)
                var length: Int
                while (
                    run {
                        length = zipInputStream.read(buffer)
                        length
                    } >= 0
                ){
                    fileLength += length
                    os.write(buffer, 0, length)
                    progress.unzipProgress(
                        (currentLength + fileLength).toDouble() / zipLength.toDouble()
                    )
                }
            }
        }
        fileName.setReadable(true, false)
        fileName.setExecutable(true, false)
        fileName.setWritable(false)
    }

    /**
     * Gets free space
     * @param [path] path
     * @return [Long] free space, or -1 if it can't be determined
     */
    private fun getFreeSpace(path: File) =
        try {
            val stat = StatFs(path.path)
            stat.freeBytes
        } catch (e: Exception) {
            -1L
        }
}
