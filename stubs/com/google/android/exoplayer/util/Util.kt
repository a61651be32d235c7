/*
 * Stand-in for ExoPlayer v1's util.Util (a media engine): the user agent only, the application's
 * name with this app's package and the Android release.
 */
package com.google.android.exoplayer.util

import android.content.Context
import android.os.Build

object Util {
    fun getUserAgent(context: Context, applicationName: String) =
        "$applicationName (${context.packageName}; Android ${Build.VERSION.RELEASE})"
}
