/*
 * On each resume, starts a library download and routes its result to the attached view. Success
 * records the download in ApplicationConfiguration and opens the next fragment, and failure shows
 * an error. Both outcomes are switched to the UI thread first.
 */
package com.bravebex.downloading

import com.bravebex.application.ApplicationConfiguration
import com.bravebex.application.loading.RemoteLibrariesDownloader
import com.bravebex.main.BaseMvpPresenter
import org.jetbrains.anko.runOnUiThread

class DownloadLibrariesPresenter : BaseMvpPresenter<DownloadLibrariesView>() {

    override fun onResume() {
        super.onResume()
        val view = view
        // With no view attached, no download is started.
        if (view != null) {
            // Asserted non-null, so a missing context throws here.
            val context = context!!
            RemoteLibrariesDownloader(context, { view.onProgressChanged(it) })
                    .ensureLibrariesDownloaded()
                    .success {
                        context.runOnUiThread {
                            ApplicationConfiguration.onLibraryDownloaded(this, true)
                            view.openNextFragment()
                        }
                    }
                    .fail {
                        context.runOnUiThread {
                            view.showError()
                        }
                    }
        }
    }
}
