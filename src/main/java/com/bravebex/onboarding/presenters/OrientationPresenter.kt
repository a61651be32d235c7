package com.bravebex.onboarding.presenters

import android.content.res.Configuration

import com.bravebex.main.BaseMvpPresenter
import com.bravebex.onboarding.views.OrientationView

/**
 * Keeps the chosen headset (1 Daydream, 0 other) and opens VR for it once the screen is landscape.
 */
class OrientationPresenter : BaseMvpPresenter<OrientationView>() {
    private var headsetType = 0

    override fun attachView(v: OrientationView) {
        super.attachView(v)
        v.setHeadsetSelection(v.isDaydream())
        v.setHeadsetType(headsetType)
    }

    fun setHeadsetType(headsetType: Int) {
        this.headsetType = headsetType
        view?.setHeadsetType(headsetType)
    }

    /**
     * The picker reports what it already shows, so the choice is only kept.
     */
    fun onHeadsetChanged(headsetType: Int) {
        this.headsetType = headsetType
    }

    fun checkOrientation() {
        if (context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view?.openVr(headsetType)
        }
    }

    fun onSkipClick() {
        view?.openSettings()
    }

    fun onBackClick() {
        view?.onBack()
    }

    fun onForumButtonClick() {
        view?.showForum()
    }

    fun onMobileClick() {
        view?.startMobileFragments()
    }
}
