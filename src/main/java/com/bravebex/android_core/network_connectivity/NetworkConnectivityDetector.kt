/*
 * Reports whether the app may read network state and whether any network currently counts as
 * connected. Lollipop and newer check each Network's NetworkInfo, while older releases scan the
 * legacy NetworkInfo array. The manager is fetched once, at construction, from
 * ApplicationConfiguration.currentActivity, so that activity must already be assigned.
 */
package com.bravebex.android_core.network_connectivity

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

import androidx.annotation.Keep
import androidx.annotation.RequiresApi

import com.bravebex.android_core.permissions.PermissionsHelper
import com.bravebex.application.ApplicationConfiguration

class NetworkConnectivityDetector {

    private val connectivityManager: ConnectivityManager =
            ApplicationConfiguration.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Keep
    fun isNetworkStateAccessGranted(): Boolean {
        return PermissionsHelper.checkPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @Keep
    fun checkInternetConnectivity(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkInternetConnectivityLollipop()
        } else {
            checkInternetConnectivityLegacy()
        }
    }

    private fun checkInternetConnectivityLegacy(): Boolean {
        // A null array is treated like an empty one, so the result is false.
        connectivityManager.allNetworkInfo?.forEach {
            if (it.isConnected) {
                return true
            }
        }

        return false
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun checkInternetConnectivityLollipop(): Boolean {
        val networks = connectivityManager.allNetworks
        return if (networks != null) {
            // A network whose info is null counts as not connected.
            networks.map { connectivityManager.getNetworkInfo(it) }.find { it?.isConnected == true } != null
        } else {
            checkInternetConnectivityLegacy()
        }
    }
}
