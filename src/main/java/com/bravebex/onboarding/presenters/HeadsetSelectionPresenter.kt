/*
 * Remembers the chosen headset type and passes it to the attached view, flagged to show at once or
 * to animate.
 */
package com.bravebex.onboarding.presenters

import com.bravebex.main.BaseMvpPresenter
import com.bravebex.onboarding.views.HeadsetSelectionView

/**
 * The first headset type is shown at once; later changes animate.
 */
class HeadsetSelectionPresenter : BaseMvpPresenter<HeadsetSelectionView>() {
    /**
     * Stays null until the first choice, and that null decides force in setCurrentHeadsetType.
     */
    private var currentHeadsetType: Int? = null

    override fun attachView(v: HeadsetSelectionView) {
        super.attachView(v)
        // A view that is attached again gets the kept type with force true, so it snaps rather
        // than animates.
        currentHeadsetType?.let { v.setHeadsetType(true, it) }
    }

    fun setCurrentHeadsetType(headsetType: Int) {
        val force = currentHeadsetType == null
        currentHeadsetType = headsetType
        view?.setHeadsetType(force, headsetType)
    }
}
