/*
 * Scans the package manager for installed non-system applications, saves each one's icon as a
 * thumbnail, and serializes the results as AppItemList bytes. Callers read these bytes through the
 * getters after their listener's onResult runs. requestVRApplications first merges caller-supplied
 * and database-stored package names into allPackagesSet, and only installed apps found in that set
 * enter the VR list, flagged as added. Both request calls scan on a background thread while
 * holding this object's lock, because the scans share the lists and sets. The object also checks
 * for, launches and opens the store page of the EVRY_PACKAGE app.
 */
package com.bravebex.external_applications.wrappers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import androidx.annotation.Keep
import com.bravebex.android_core.storage.ThumbnailManager
import com.bravebex.android_core.storage.ThumbnailType
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.basevr.utils.FdLog
import com.bravebex.external_applications.AppsDatabaseHelper
import com.bravebex.external_applications.nano.ExternalApplications.AppItem
import com.bravebex.external_applications.toByteArray
import kotlin.concurrent.thread

class ApplicationManagerWrapperObject : AbstractApplicationManagerWrapperObject() {

    /**
     * Resolved on first use, so this is whichever activity ApplicationConfiguration reports at
     * that moment, and it stays fixed afterwards.
     */
    val activity: Activity by lazy { ApplicationConfiguration.currentActivity }
    val databaseHelper by lazy { AppsDatabaseHelper(activity) }

    private var resultArrayApplications: ByteArray? = null
    private var resultArrayVRApplications: ByteArray? = null

    /**
     * Starts at -1, which is neither loading nor loaded, and only requestVRApplications changes
     * it.
     */
    private var status = -1
    /**
     * Grows with each VR request and addApplication call, and nothing here clears it.
     */
    val allPackagesSet = HashSet<String>()
    val addedPackagesList = HashSet<String>()

    /**
     * Each scan replaces these lists with new ones, so lists built by earlier scans are left as
     * they were.
     */
    private var installedApplications = mutableListOf<AppItem>()
    private var installedVrApplications = mutableListOf<AppItem>()

    @Keep
    override fun hasEvry(): Boolean {
        return hasApplication(EVRY_PACKAGE)
    }

    @Keep
    override fun openEvry() {
        openApplication(EVRY_PACKAGE)
    }

    @Keep
    override fun downloadEvry() {
        // Reads the current activity at call time instead of using the lazily cached one.
        val activity = ApplicationConfiguration.currentActivity
        try {
            // Tries the store's market URI first, and if no activity handles it, the catch opens
            // the web page for the same package.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$EVRY_PACKAGE"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$EVRY_PACKAGE")
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    @Keep
    override fun hasApplication(applicationId: String): Boolean {
        // True only when the package has a launch intent, so an installed package with no launcher
        // entry counts as absent.
        return activity.packageManager.getLaunchIntentForPackage(applicationId) != null
    }

    @Keep
    override fun getResultArrayApplications(): ByteArray? {
        return resultArrayApplications
    }

    @Keep
    override fun getResultArrayVRApplications(): ByteArray? {
        return resultArrayVRApplications
    }

    @Keep
    override fun requestVRApplications(allPackageString: Array<String>?, listener: IApplicationManagerWrapperProxy) {
        // A call made while a VR scan is running returns at once, without starting a scan or ever
        // notifying its listener.
        if (status == STATUS_LOADING) {
            return
        }

        status = STATUS_LOADING
        thread {
            // One scan at a time: the scans share the lists and sets.
            synchronized(this) {
                if (allPackageString != null) {
                    allPackagesSet.addAll(allPackageString)
                }
                readFromCache()
                readAddedPackages()
                readInstalledApplications()
                resultArrayVRApplications = installedVrApplications.toByteArray()
            }
            // Set only after the bytes are stored, and the listener then runs on this background
            // thread, not the caller's.
            status = STATUS_LOADED
            listener.onResult()
        }
    }

    @Keep
    override fun requestApplications(listener: IApplicationManagerWrapperProxy) {
        thread {
            synchronized(this) {
                // Reads neither the database nor a caller's package list, so the isAdded flags
                // reflect whatever earlier VR requests and addApplication calls put in
                // allPackagesSet.
                readInstalledApplications()
                resultArrayApplications = installedApplications.toByteArray()
            }
            listener.onResult()
        }
    }

    @Keep
    override fun openApplication(packageName: String) {
        // A package that is gone or has nothing to launch opens nothing.
        val launchIntent = activity.packageManager.getLaunchIntentForPackage(packageName) ?: return
        activity.startActivity(launchIntent)
    }

    @Keep
    override fun addApplication(packageName: String) {
        // Also adds the package to the in-memory set, so the next scan marks it as added even
        // before the database is read again.
        databaseHelper.addApplication(packageName)
        allPackagesSet.add(packageName)
    }

    fun readFromCache() {
        val fromCache = databaseHelper.vrAppsList
        if (fromCache.isNotEmpty()) {
            allPackagesSet.addAll(fromCache)
        }
    }

    fun readAddedPackages() {
        // Cleared first so that packages no longer in the database do not linger from an earlier
        // read.
        addedPackagesList.clear()
        val fromCache = databaseHelper.addedList
        if (fromCache.isNotEmpty()) {
            addedPackagesList.addAll(fromCache)
        }
    }

    fun readInstalledApplications() {
        installedApplications = mutableListOf()
        installedVrApplications = mutableListOf()
        val packageManager = activity.packageManager
        // If one package fails, its exception is logged and only that package is skipped.
        packageManager.getInstalledApplications(PackageManager.GET_META_DATA).forEach { info ->
            try {
                if (isVisiblePackage(info)) {

                    val path = ThumbnailManager.getThumbnailPath(
                        ThumbnailType.EXTERNALAPPS,
                        info.packageName
                    )
                    ThumbnailManager.storeThumbnail(
                        packageManager.getApplicationIcon(
                            info.packageName
                        ), path
                    )

                    val appItem = AppItem()
                    appItem.packageName = info.packageName
                    appItem.iconPath = path.toString()
                    appItem.title = info.loadLabel(packageManager).toString()
                    installedApplications.add(appItem)

                    // The same AppItem object sits in both lists, so setting isAdded here also
                    // marks the entry already added to installedApplications.
                    if (allPackagesSet.contains(info.packageName)) {
                        appItem.isAdded = true
                        installedVrApplications.add(appItem)
                    }
                }
            } catch (e: Exception) {
                FdLog.e(TAG, e)
            }
        }
        // Both lists sort by title ignoring case, so "apple" comes before "Banana".
        installedApplications.sortWith(Comparator { first, second -> first.title.compareTo(second.title, true) })
        installedVrApplications.sortWith(Comparator { first, second -> first.title.compareTo(second.title, true) })
    }

    private fun isVisiblePackage(info: ApplicationInfo): Boolean {
        // Visible means the FLAG_SYSTEM bit is clear and the package is not excluded: for a system
        // app, flags and FLAG_SYSTEM is nonzero, so the app is hidden.
        return info.flags and ApplicationInfo.FLAG_SYSTEM == 0 && !excludedPackages.contains(info.packageName)
    }

    @Keep
    override fun dismiss() {
        databaseHelper.dismiss()
    }

    companion object {
        private val TAG = ApplicationManagerWrapperObject::class.java.simpleName
        /**
         * Packages left out of both lists even when they are not system apps.
         */
        private val excludedPackages = listOf("in.bravebex.shell", "com.bravebex.vr.gearvr")
        private const val EVRY_PACKAGE = "com.bravebex.mobile"
        const val STATUS_LOADING = 0
        var STATUS_LOADED = 1
    }
}
