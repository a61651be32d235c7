/*
 * Checks NetworkConnectivityDetector and PermissionsHelper against Robolectric's connectivity and
 * permission state. Both network checks pass on the launched device, and each one fails once the
 * networks are cleared or ACCESS_NETWORK_STATE is denied.
 */
package com.bravebex.android_core

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager

import com.bravebex.Device
import com.bravebex.android_core.network_connectivity.NetworkConnectivityDetector
import com.bravebex.android_core.permissions.PermissionsHelper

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
class ChecksTest {

    @Test
    fun connectivityAndPermissionChecks() {
        val activity = Device.launch().get()
        val detector = NetworkConnectivityDetector()
        assertTrue(detector.checkInternetConnectivity())
        assertTrue(detector.isNetworkStateAccessGranted())
        // With every network removed, there is no active network left to report.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).clearAllNetworks()
        assertFalse(detector.checkInternetConnectivity())
        shadowOf(activity.application).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        assertFalse(detector.isNetworkStateAccessGranted())

        // Pins ensurePermission for codes 1 to 3 as true, true, false. After
        // WRITE_EXTERNAL_STORAGE is granted, code 1 turns false while code 2 stays true.
        assertEquals(listOf(true, true, false), listOf(1, 2, 3).map { PermissionsHelper.ensurePermission(it) })
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals(listOf(false, true), listOf(1, 2).map { PermissionsHelper.ensurePermission(it) })
    }
}
