/*
 * Runs the onboarding permission screen. In onCreate it reads the permissions the app declares,
 * drops a fixed exclusion list and any already granted, and wraps each one in an item with a
 * localized title and reason. On each resume the list is narrowed to what is still not granted,
 * and an empty list sends the view to the next screen. The request button asks only for checked
 * items. It falls back to an app-info dialog when an item looks permanently denied, using flags in
 * default shared preferences that onPermissionResult sets.
 */
package com.bravebex.onboarding.presenters

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.main.R
import com.bravebex.onboarding.events.ContinueDialogEvent
import com.bravebex.onboarding.models.PermissionItem
import com.bravebex.onboarding.views.PermissionsView
import de.greenrobot.event.EventBus
import `in`.bravebex.launcher.setProperty

class PermissionsPresenter : BaseMvpPresenter<PermissionsView>() {
    /**
     * Set in onCreate and only ever narrowed in onResume. Its items are mutable through checked
     * and are handed to the view as the same objects.
     */
    private var permissions: List<PermissionItem> = emptyList()
    private val excludePermissions = listOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        "com.android.vending.BILLING",
        "com.google.android.c2dm.permission.RECEIVE"
    )
    /**
     * Built on the first lookup in getAllPermissions. If context is null at that moment, every
     * value stays null for this presenter's lifetime and items get empty strings.
     */
    private val permissionTitle: Map<String, String?> by lazy {
        mapOf(
            Manifest.permission.READ_EXTERNAL_STORAGE to context?.getString(R.string.base_permission_storage_title),
            Manifest.permission.CAMERA to context?.getString(R.string.base_permission_camera_title),
            Manifest.permission.RECORD_AUDIO to context?.getString(R.string.base_permission_record_audio_title),
            Manifest.permission.READ_CONTACTS to context?.getString(R.string.base_permission_contacts_title),
            Manifest.permission.ACCESS_NETWORK_STATE to context?.getString(R.string.base_permission_access_network_state_title)
        )
    }
    private val permissionCause: Map<String, String?> by lazy {
        mapOf(
            Manifest.permission.READ_EXTERNAL_STORAGE to context?.getString(R.string.base_permission_storage_cause),
            Manifest.permission.CAMERA to context?.getString(R.string.base_permission_camera_cause),
            Manifest.permission.RECORD_AUDIO to context?.getString(R.string.base_permission_record_audio_cause),
            Manifest.permission.READ_CONTACTS to context?.getString(R.string.base_permission_contacts_cause),
            Manifest.permission.ACCESS_NETWORK_STATE to context?.getString(R.string.base_permission_access_network_state_cause)
        )
    }

    override fun onCreate(context: Context?) {
        super.onCreate(context)
        permissions = getAllPermissions(context)
        // The continue dialog answers through the bus (onEvent).
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        context?.let {
            // The filter only removes entries, so a permission revoked after onCreate does not
            // come back into the list.
            permissions = getFilteredPermissions(it)
        }

        if (permissions.isEmpty()) {
            view?.openNextFragment()
        }

        // This still runs after openNextFragment, with the empty list.
        view?.setPermissions(permissions)
    }


    fun onSkipButtonClick() {
        Log.d("PermissionPresenter", "skip clicked")
        view?.openNextFragment()
    }

    fun onTermsButtonClick() {
        view?.showTerms()
    }

    fun onPolicyButtonClick() {
        view?.showPolicy()
    }

    /**
     * Each name is stored as true under its own key, so a later onRequestButtonClick can tell a
     * repeat request from a first one. It also re-enables the button that was disabled before the
     * request.
     */
    fun onPermissionResult(permissions: List<String>) {
        context?.let {
            PreferenceManager.getDefaultSharedPreferences(it).edit {
                permissions.forEach { item -> putBoolean(item, true) }
            }
        }
        view?.setRequestButtonEnable(true)
    }

    fun onRequestButtonClick() {
        // Shadows the field and keeps only the checked items: with three items and one checked,
        // only that one is requested.
        val permissions = permissions.filter { it.checked }
        if (permissions.isEmpty()) {
            view?.openNextFragment()
        } else {
            context?.setProperty("PERMISSIONS_SHOWN", true)
            view?.setRequestButtonEnable(false)

            // A permission that was already requested and shows no rationale is considered permanently denied
            val shouldRequestPermission = permissions.all { item ->
                view?.shouldShowRequestPermissionRationale(item.permission) == true ||
                        !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(item.permission, false)
            }
            // Because the check uses all(), a single permanently denied item blocks the whole
            // request. For example, if CAMERA was never asked but READ_CONTACTS was asked and
            // shows no rationale, the dialog opens and nothing is requested.
            if (shouldRequestPermission) {
                view?.requestPermissions(permissions.map { it.permission })
            } else {
                view?.setRequestButtonEnable(true)
                view?.showGoToApplicationInfoDialog()
            }
        }
    }

    fun onPermissionSelectionChanged(permission: String, checked: Boolean) {
        // Flips matching items in place, then pushes the same list back to the view.
        permissions.filter { it.permission == permission }.forEach { it.checked = checked }
        view?.setPermissions(permissions)
    }

    fun onEvent(event: ContinueDialogEvent) {
        if (event.confirm) {
            view?.openNextFragment()
        } else {
            view?.updatePermissions()
        }
    }

    /**
     * The safe-call chain yields an empty array when context is null, so the later context!! only
     * runs on elements and therefore with a non-null context. Permissions missing from the title
     * and cause maps get empty strings.
     */
    private fun getAllPermissions(context: Context?): List<PermissionItem> {
        return context
            ?.packageManager
            ?.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            ?.requestedPermissions
            .orEmpty()
            .toList()
            .filterNot { excludePermissions.contains(it) }
            .filterNot { context!!.isGranted(it) }
            .map { PermissionItem(it, permissionTitle[it].orEmpty(), permissionCause[it].orEmpty()) }
    }

    private fun getFilteredPermissions(context: Context): List<PermissionItem> {
        return permissions
            .filterNot { excludePermissions.contains(it.permission) }
            .filterNot { context.isGranted(it.permission) }
    }

    private fun Context.isGranted(permission: String) =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

}
