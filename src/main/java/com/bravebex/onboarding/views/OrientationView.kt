/*
 * OrientationPresenter calls these to set up the headset choice and to move on to VR, settings,
 * the forum, back or the mobile screens.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

/**
 * headsetType: 1 = Daydream, 0 = any other headset.
 */
interface OrientationView : BaseMvpView {
    fun isDaydream(): Boolean
    fun setHeadsetType(headsetType: Int)
    fun setHeadsetSelection(isDaydream: Boolean)
    fun openVr(headsetType: Int)
    fun openSettings()
    fun onBack()
    fun showForum()
    fun showQRTutorial()
    fun startMobileFragments()
}
