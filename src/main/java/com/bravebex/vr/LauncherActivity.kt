package com.bravebex.vr

import android.content.pm.PackageManager
import android.os.Bundle

/**
 * The launcher: the onboarding on a device that is a Daydream one when it has the high-performance
 * VR mode.
 */
class LauncherActivity : OnboardingActivity() {
    private var daydream = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setDaydream(packageManager.hasSystemFeature(PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE))
        super.onCreate(savedInstanceState)
    }

    override fun isDaydream() = daydream

    override fun setDaydream(daydream: Boolean) {
        this.daydream = daydream
    }
}
