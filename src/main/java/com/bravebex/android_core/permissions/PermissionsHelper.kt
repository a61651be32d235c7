/*
 * Answers permission questions against the activity held in ApplicationConfiguration. That
 * activity is read lazily on first use and kept from then on.
 */
package com.bravebex.android_core.permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.annotation.Keep
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat

import com.bravebex.application.ApplicationConfiguration

@MainThread
object PermissionsHelper {

    private val activity: Activity by lazy { ApplicationConfiguration.currentActivity }

    fun checkPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    // returns true when the permission for the given code is still missing
    @Keep
    fun ensurePermission(permission: Int): Boolean = when (permission) {
        // Code 1 maps to writing external storage and code 2 to recording audio. Any other code
        // reports nothing missing.
        1 ->
            !checkPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        2 ->
            !checkPermissionGranted(Manifest.permission.RECORD_AUDIO)
        else -> false
    }
}
