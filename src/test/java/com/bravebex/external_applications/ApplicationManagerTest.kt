/*
 * Drives ApplicationManagerWrapperObject against a Robolectric package manager seeded with fake
 * packages, and checks what it lists, remembers, opens and downloads. The request helper starts
 * one asynchronous call, waits for its onResult callback and returns the thread that delivered it.
 * The results themselves are never passed to the callback: each one is read afterwards from the
 * manager's getters as AppItemList protobuf bytes. The test's steps must run in order, because
 * later checks rely on the packages installed and the application added earlier.
 */
package com.bravebex.external_applications

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper

import com.bravebex.Device
import com.bravebex.external_applications.nano.ExternalApplications.AppItemList
import com.bravebex.external_applications.wrappers.ApplicationManagerWrapperObject
import com.bravebex.external_applications.wrappers.IApplicationManagerWrapperProxy

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ApplicationManagerTest {

    /**
     * Runs call on manager with a listener that records the thread it is called on, then waits
     * through Device.idleUntil until that has happened. The non-null assertion on return therefore
     * only follows the wait.
     */
    private fun request(call: ApplicationManagerWrapperObject.(IApplicationManagerWrapperProxy) -> Unit,
                        manager: ApplicationManagerWrapperObject): Thread {
        var thread: Thread? = null
        manager.call(object : IApplicationManagerWrapperProxy {
            override fun onResult() {
                thread = Thread.currentThread()
            }
        })
        Device.idleUntil { thread != null }
        return thread!!
    }

    /**
     * Decodes a serialized AppItemList and keeps only the titles, in list order.
     */
    private fun titles(bytes: ByteArray?) = AppItemList.parseFrom(bytes).list.map { it.title }

    @Test
    fun listsOpensAndAddsApplications() {
        val activity = Device.launch().get()
        val packageManager = shadowOf(activity.packageManager)
        // Installs a package with the given label, flags and an icon. Unless launchable is false,
        // it also registers a Main activity with a MAIN/LAUNCHER filter, and the hasApplication
        // and openApplication checks below depend on that filter.
        fun install(name: String, title: String, flags: Int = 0, launchable: Boolean = true) {
            packageManager.installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; this.flags = flags; nonLocalizedLabel = title }
            })
            packageManager.setApplicationIcon(name, ColorDrawable(0xff00ff00.toInt()))
            if (launchable) {
                val component = ComponentName(name, "$name.Main")
                packageManager.addActivityIfNotPresent(component)
                packageManager.addIntentFilterForActivity(component,
                    IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            }
        }
        // Six packages are installed: two launchable user apps with mixed-case labels, one that
        // can't be launched, one flagged as a system app, and two under the app's own namespaces.
        // Only apple, Mango and Zebra are expected back from the listing.
        install("com.example.zebra", "Zebra")
        install("com.example.apple", "apple")
        install("com.example.mango", "Mango", launchable = false)
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM)
        install("in.bravebex.shell", "Shell")
        install("com.bravebex.vr.gearvr", "Gear VR")

        val manager = ApplicationManagerWrapperObject()
        val worker = request({ requestApplications(it) }, manager)
        // The work runs off the main thread.
        assertTrue(worker != Looper.getMainLooper().thread)
        val apps = AppItemList.parseFrom(manager.getResultArrayApplications()).list
        // The order apple, Mango, Zebra shows that case is ignored when sorting. A plain string
        // sort would put "Mango" and "Zebra" before "apple".
        assertEquals(listOf("apple", "Mango", "Zebra"), apps.map { it.title })
        // Every listed app has an icon written to a file that begins with the PNG signature bytes.
        assertTrue(apps.all { File(it.iconPath).readBytes().take(4) == listOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()) })

        // Of the requested ids, only installed packages come back: the missing one is dropped, and
        // Mango is reported as added.
        request({ requestVRApplications(arrayOf("com.example.mango", "com.example.missing"), it) }, manager)
        val vrApps = AppItemList.parseFrom(manager.getResultArrayVRApplications()).list
        assertEquals(listOf("Mango" to true), vrApps.map { it.title to it.isAdded })

        // A second manager, asked with null ids, returns the application added through the first
        // one, so the addition outlives the manager that made it.
        manager.addApplication("com.example.apple")
        val restarted = ApplicationManagerWrapperObject()
        request({ requestVRApplications(null, it) }, restarted)
        assertEquals(listOf("apple"), titles(restarted.getResultArrayVRApplications()))
        restarted.dismiss()

        // hasApplication is true for a launchable package and false for Mango, which has no
        // launcher activity.
        assertTrue(manager.hasApplication("com.example.zebra"))
        assertFalse(manager.hasApplication("com.example.mango"))
        manager.openApplication("com.example.zebra")
        assertEquals("com.example.zebra", shadowOf(activity).nextStartedActivity.`package`)
        // Opening a package with no launcher activity, or one that isn't installed, starts
        // nothing, so the next started activity is null.
        manager.openApplication("com.example.mango")
        manager.openApplication("com.example.missing")
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // The check is made at call time: installing the mobile package makes the same manager
        // report true.
        assertFalse(manager.hasEvry())
        install("com.bravebex.mobile", "Mobile")
        assertTrue(manager.hasEvry())
        manager.openEvry()
        assertEquals("com.bravebex.mobile", shadowOf(activity).nextStartedActivity.`package`)

        // Without a store app, the store's web page opens.
        shadowOf(activity.application).checkActivities(true)
        // With checkActivities on, only intents that resolve can be started, so the store page URL
        // is given a browser resolver that downloadEvry is expected to reach.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bravebex.mobile"))
        packageManager.addResolveInfoForIntent(web, ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply {
            packageName = "com.example.browser"; name = "Browser" } })
        manager.downloadEvry()
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)
        manager.dismiss()
    }
}
