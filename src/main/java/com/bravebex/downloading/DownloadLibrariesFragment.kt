/*
 * Shows how far the program libraries have downloaded as a percentage label and answers its
 * presenter's callbacks. The presenter sends percentages to onProgressChanged, then calls
 * openNextFragment on success or showError on failure. progressText is only assigned in
 * onViewCreated, so these callbacks must not arrive before the view exists.
 */
package com.bravebex.downloading

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.R
import com.bravebex.vr.OnboardingActivity

class DownloadLibrariesFragment : BaseMvpFragment<DownloadLibrariesView, DownloadLibrariesPresenter>(), DownloadLibrariesView {
    override val baseView: DownloadLibrariesFragment = this

    override val contentResId: Int
        get() = R.layout.fragment_download_libraries

    private lateinit var progressText: TextView
    /**
     * Reading this requires the fragment to be attached to an OnboardingActivity, since the cast
     * throws otherwise.
     */
    override val isDaydream: Boolean
        get() = (activity as OnboardingActivity).isDaydream()

    override fun createPresenter() = DownloadLibrariesPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressText = view.findViewById(R.id.progressText)
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun onProgressChanged(percentage: Int) {
        // Only refresh the label on every tenth percent
        if (percentage % 10 == 0) {
            // For example, 37 leaves the label unchanged and 40 shows "40 %".
            progressText.text = "$percentage %"
        }
    }

    override fun openNextFragment() {
        // Copied into a local so the smart cast in the when branch works on a stable value.
        val baseActivity = baseActivity
        // An OnboardingActivity host moves to its next step, any other host is finished, and a
        // null host is ignored.
        when (baseActivity) {
            is OnboardingActivity -> baseActivity.onNextFragment()
            else -> baseActivity?.finish()
        }

    }

    override fun showError() {
        progressText.setTextColor(Color.RED)
        progressText.text = "Can't load program files"
    }
}
