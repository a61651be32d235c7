/*
 * The library download screen shows its progress as a percentage, then the next screen or an
 * error.
 */
package com.bravebex.downloading

import com.bravebex.main.BaseMvpView

interface DownloadLibrariesView : BaseMvpView {
    val isDaydream: Boolean
    fun onProgressChanged(percentage: Int)
    fun openNextFragment()
    fun showError()
}
