/*
 * Merges three progress values into one percentage and forwards it on the UI thread only when it
 * changes.
 */
package com.bravebex.application.loading

import android.content.Context

import org.jetbrains.anko.runOnUiThread

class LoaderProgress(
    private val context: Context,
    private val progressObserver: ILoaderProgress.ILoaderProgressObserver
) : ILoaderProgress {

    private var oldPercentage = 0

    var obbProgress = 0.0
    var zipProgress = 0.0
    var unzipProgress = 0.0

    override fun updateObbProgress(progress: Double) {
        obbProgress = progress

        update()
    }

    override fun updateZipProgress(progress: Double) {
        zipProgress = progress

        update()
    }

    override fun unzipProgress(progress: Double) {
        unzipProgress = progress

        update()
    }

    private fun update() {
        // Each value weighs the same: obb 1.0, zip 0.5 and unzip 0.0 sum to 1.5, which gives 50.
        val newPercentage = ((zipProgress + obbProgress + unzipProgress) * 100.0 / 3.0).toInt()
        // Because oldPercentage starts at 0, a first result of 0 is never forwarded.
        if (newPercentage != oldPercentage) {
            oldPercentage = newPercentage
            context.runOnUiThread { progressObserver.observe(newPercentage) }
        }
    }
}
