/*
 * With force true headsetType shows at once, and with false it animates.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

interface HeadsetSelectionView : BaseMvpView {
    fun setHeadsetType(force: Boolean, headsetType: Int)
}
