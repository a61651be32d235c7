/*
 * Rejects the given step's deferred with the stored exception. The context argument is ignored.
 */
package com.bravebex.application.loading

import android.content.Context

internal class RejectDownloadCallback(private val outer: DownloadStep, private val e : Exception) : (Context)->Unit {
    override fun invoke(context: Context) {
        outer.deferred.reject(e)
    }
}
