/*
 * Resolves the deferred three outer links up from the given DownloadSubStep, ignoring the context.
 */
package com.bravebex.application.loading

import android.content.Context

internal class ResolveDownloadCallback (private val outer : DownloadSubStep): (Context)->Unit {
    override fun invoke(context: Context) {
        outer.outer.outer.deferred.resolve(Unit)
    }
}
