package com.bravebex.vr

/**
 * The launcher: the onboarding on a device that is not known to be a Daydream one until told.
 */
class LauncherActivity : OnboardingActivity() {
    private var daydream = false

    override fun isDaydream() = daydream

    override fun setDaydream(daydream: Boolean) {
        this.daydream = daydream
    }
}
