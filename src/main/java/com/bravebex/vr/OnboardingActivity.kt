/*
 * Runs the onboarding flow in a single-frame layout. It starts on the permissions screen, and each
 * call to onNextFragment moves to the download, sign-in and then orientation screen. The step
 * counter is saved with the instance state and restored when the activity is recreated, so a
 * restarted activity keeps its place in the sequence.
 */
package com.bravebex.vr

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.bravebex.application.ApplicationConfiguration
import com.bravebex.downloading.DownloadLibrariesFragment
import com.bravebex.intents.IntentFilterHelper
import com.bravebex.ioc.IEnrichableActivity
import com.bravebex.main.BaseActivity
import com.bravebex.main.R
import com.bravebex.onboarding.fragments.OrientationFragment
import com.bravebex.onboarding.fragments.PermissionsFragment
import com.bravebex.onboarding.fragments.SignInFragment

abstract class OnboardingActivity : BaseActivity(), IEnrichableActivity {
    abstract fun isDaydream(): Boolean
    abstract fun setDaydream(daydream: Boolean)
    /**
     * Step counter: 0 is the permissions screen and 3 is orientation. It is the single value that
     * onNextFragment advances and that onSaveInstanceState persists.
     */
    var fragmentIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        IntentFilterHelper.initializeRemoteVideoFilter(intent)
        super.onCreate(savedInstanceState)
        ApplicationConfiguration.currentActivity = this
        // A recreated activity goes on from the screen that it restored.
        fragmentIndex = savedInstanceState?.getInt(FRAGMENT_INDEX_KEY) ?: fragmentIndex
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(FRAGMENT_INDEX_KEY, fragmentIndex)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_single_frame
    }

    /**
     * Supplies the step-0 screen, matching the initial fragmentIndex of 0.
     */
    override fun createFragment(): Fragment? {
        return PermissionsFragment.newInstance()
    }

    /**
     * Increments first, then matches the new value, so a call from step 0 shows downloads (1), the
     * next call shows sign-in (2), then orientation (3). Further calls keep raising the index but
     * change no screen.
     */
    fun onNextFragment() {
        fragmentIndex++
        if (fragmentIndex == 1) {
            replaceFragment(DownloadLibrariesFragment(), true)
        }
        if (fragmentIndex == 2) {
            replaceFragment(SignInFragment.newInstance(), true)
        }
        if (fragmentIndex == 3) {
            replaceFragment(OrientationFragment.newInstance(), true)
        }
    }

    companion object {
        private const val FRAGMENT_INDEX_KEY = "fragmentIndex"
    }
}
