/*
 * Assigns ApplicationConfiguration.remoteLibrariesInfo at process start, naming the OBB and zip
 * files that RemoteLibrariesInfo turns into download descriptions.
 */
package com.bravebex.application

import android.app.Application

import com.bravebex.application.loading.RemoteLibrariesInfo

class BravebexApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        ApplicationConfiguration.remoteLibrariesInfo = RemoteLibrariesInfo(this, "main.5041611.com.bravebex.experimential.obb", "remote-libraries-2-arm64-v8a.zip")
    }

}
