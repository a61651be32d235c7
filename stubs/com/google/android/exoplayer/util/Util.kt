/*
 * Stand-in for ExoPlayer v1's util.Util (a media engine): the user agent only.
 */
package com.google.android.exoplayer.util

import android.content.Context
import android.os.Build

object Util {
    fun getUserAgent(context: Context, applicationName: String): String {
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            "?"
        }
        return "$applicationName/$version (Linux;Android ${Build.VERSION.RELEASE}) ExoPlayerLib"
    }
}
