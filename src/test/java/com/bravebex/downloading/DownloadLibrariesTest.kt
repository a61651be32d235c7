/*
 * Runs the launcher's library download screen against files served from a path-to-bytes map. The
 * full run checks that progress climbs in steps of ten to 100 % and that the zip is unpacked into
 * the remote libraries folder. It also checks that GeckoLoader points to that folder, that the VLC
 * libraries are mapped into the process, and that returning to the screen fetches nothing again.
 * The two failure runs expect the red error text on the download screen. NativeLibraries builds
 * loadable shared objects with gcc for the VLC entries.
 */
package com.bravebex.downloading

import android.graphics.Color
import android.widget.TextView

import androidx.core.widget.doAfterTextChanged

import com.bravebex.Device
import com.bravebex.Device.screen
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.main.R
import com.bravebex.onboarding.fragments.SignInFragment
import com.bravebex.vr.LauncherActivity

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.gecko.mozglue.GeckoLoader
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DownloadLibrariesTest {
    /**
     * Without its leading slash, the obb path is also the file name the test expects under obbDir.
     */
    private val obbPath = "/main.5041611.com.bravebex.experimential.obb"
    private val zipPath = "/remote-libraries-2-arm64-v8a.zip"
    private val vlcLibraries = listOf("c++_shared", "vlc", "vlcjni")
    /**
     * These entries hold filler bytes; only their names are checked.
     */
    private val geckoLibraries = listOf("freebl3", "lgpllibs", "mozavcodec", "mozavutil", "nss3", "nssckbi",
        "plugin-container", "softokn3", "xul")

    private fun libraries(names: List<String>): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            names.forEach {
                zip.putNextEntry(ZipEntry("lib$it.so"))
                zip.write(if (it in vlcLibraries) NativeLibraries.sharedObject(it) else ByteArray(50_000) { i -> i.toByte() })
            }
        }
        return bytes.toByteArray()
    }

    /**
     * Serves the files, moves the launched activity to its next screen, waits for the progress
     * view, records each text it shows from then on, and then runs the body. The server stops in
     * finally, even when an assertion fails.
     */
    private fun openDownload(files: Map<String, ByteArray>, run: (LauncherActivity, TextView, MutableList<String>) -> Unit) {
        val cdn = Device.cdn(files)
        try {
            val activity = Device.launch().get()
            activity.onNextFragment()
            Device.idleUntil { activity.findViewById<TextView>(R.id.progressText) != null }
            val progressText = activity.findViewById<TextView>(R.id.progressText)
            val shown = mutableListOf<String>()
            progressText.doAfterTextChanged { shown.add(it.toString()) }
            run(activity, progressText, shown)
        } finally {
            cdn.stop(0)
        }
    }

    @Test
    fun fetchesUnpacksAndLoadsTheLibrariesThenSignInFollows() {
        val files = mapOf(obbPath to ByteArray(3_000_000), zipPath to libraries(vlcLibraries + geckoLibraries))
        openDownload(files) { activity, _, shown ->
            Device.idleUntil { activity.screen is SignInFragment }

            assertEquals("100 %", shown.last())
            // Every value must be a multiple of ten, and the list must equal its sorted copy, so
            // it never goes down: 10 %, 20 %, 20 %, 30 % passes, but 30 % before 20 % fails.
            assertTrue(shown.all { it.removeSuffix(" %").toInt() % 10 == 0 })
            assertEquals(shown.sortedBy { it.removeSuffix(" %").toInt() }, shown)

            val folder = ApplicationConfiguration.remote_libraries_folder(activity)
            assertEquals((vlcLibraries + geckoLibraries).map { "lib$it.so" }.sorted(), folder.list()!!.sorted())
            assertEquals(folder.absolutePath, GeckoLoader.customLibraryPath)
            // /proc/self/maps lists the files mapped into this Linux process, so each VLC path
            // appears only once that library has been loaded from the folder.
            val maps = File("/proc/self/maps").readText()
            vlcLibraries.forEach { assertTrue(maps.contains(File(folder, "lib$it.so").absolutePath)) }
            assertTrue(File(activity.obbDir, obbPath.removePrefix("/")).length() == 3_000_000L)

            // Back on the screen, both files are there already: nothing is fetched again.
            val onDisk = ApplicationConfiguration.remoteLibrariesInfo.zip.let { File(it.destination, it.filename) }
            val fetchedAt = onDisk.lastModified()
            activity.supportFragmentManager.popBackStackImmediate()
            assertTrue(activity.screen is DownloadLibrariesFragment)
            // The zip's modification time is unchanged after leaving the screen again, which shows
            // it was not downloaded anew.
            Device.idleUntil { activity.screen !is DownloadLibrariesFragment }
            assertEquals(fetchedAt, onDisk.lastModified())
        }
    }

    private fun showsTheError(files: Map<String, ByteArray>) = openDownload(files) { activity, progressText, _ ->
        Device.idleUntil { progressText.text.toString() == "Can't load program files" }
        assertEquals(Color.RED, progressText.currentTextColor)
        assertTrue(activity.screen is DownloadLibrariesFragment)
    }

    @Test
    fun aFileMissingOnTheServerShowsTheError() = showsTheError(mapOf(obbPath to ByteArray(1000)))

    @Test
    fun aZipWithoutOneOfTheLibrariesShowsTheError() =
        showsTheError(mapOf(obbPath to ByteArray(1000), zipPath to libraries(vlcLibraries + geckoLibraries - "xul")))
}

/**
 * Empty shared objects built with this machine's gcc, so that they load here, in the folder of
 * java.library.path (pom.xml) so that they load by name too.
 */
object NativeLibraries {
    private val folder: File by lazy { File(System.getProperty("java.library.path")).apply { mkdirs() } }

    fun sharedObject(name: String): ByteArray {
        val library = File(folder, "lib$name.so")
        // Built once per name: an existing library in the folder is reused as it is.
        if (!library.exists()) {
            // One global int keeps the object non-empty. Non-word characters become underscores to
            // give a valid C name, so c++_shared gives c___shared_loaded.
            val source = File(folder, "$name.c").apply { writeText("int ${name.replace(Regex("\\W"), "_")}_loaded = 1;\n") }
            val gcc = ProcessBuilder("gcc", "-shared", "-fPIC", "-o", library.path, source.path).inheritIO().start()
            check(gcc.waitFor() == 0) { "gcc failed" }
        }
        return library.readBytes()
    }
}
