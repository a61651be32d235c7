/*
 * Onboarding screen for headset setup, following an MVP split: every click is sent to the
 * presenter, which calls back into the view methods below to open VR, settings or the forum, or to
 * switch layouts. While the fragment is started the screen may rotate freely, and on stop it is
 * locked to portrait again. Each configuration change asks the presenter to check the orientation
 * once more. The left-icon argument decides whether the mobile controls, the back controls or
 * neither are shown.
 */
package com.bravebex.onboarding.fragments

import android.os.Bundle
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.R
import com.bravebex.main.setVisible
import com.bravebex.onboarding.layouts.HeadsetSelectionLayout
import com.bravebex.onboarding.presenters.OrientationPresenter
import com.bravebex.onboarding.views.OrientationView
import com.bravebex.unity.AppTransitions
import com.bravebex.vr.OnboardingActivity

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.browse

class OrientationFragment : BaseMvpFragment<OrientationView, OrientationPresenter>(), OrientationView {

    companion object {

        /**
         * Argument key for the left icon choice; the ICON values below pick which controls
         * onViewCreated makes visible.
         */
        private const val LEFT_ICON_KEY = "leftIcon"
        const val ICON_EMPTY = 0
        const val ICON_FLAT = 1
        const val ICON_BACK = 2

        fun newInstance(leftIcon: Int = ICON_EMPTY) = OrientationFragment().apply {
            arguments = bundleOf(
                    LEFT_ICON_KEY to leftIcon)
        }
    }

    /**
     * Created on the first call to openVr or openSettings.
     */
    private val transitions: AppTransitions by lazy { AppTransitions() }
    override val baseView = this
    override val contentResId: Int = R.layout.fragment_orientation
    /**
     * Casts the host to OnboardingActivity, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    override fun isDaydream() = (baseActivity as OnboardingActivity).isDaydream()

    private lateinit var headsetSelectionLayout: HeadsetSelectionLayout
    private lateinit var setupTextView: TextView
    private lateinit var headsetSetupLayout: View

    override fun createPresenter(): OrientationPresenter {
        return OrientationPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Headset type 1 stands for the daydream host and 0 for any other, the same encoding
        // openVr checks.
        presenter.setHeadsetType(if (isDaydream()) 1 else 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.startupSkipView).setOnClickListener { presenter.onSkipClick() }
        // The nested apply blocks keep each looked-up view in a local variable so the when below
        // can change the visibility of the chosen pair.
        view.findViewById<ImageButton>(R.id.mobileButtonView).apply {
            val button = this
            button.setOnClickListener { presenter.onMobileClick() }
            view.findViewById<TextView>(R.id.mobileTextView).apply {
                val mobileTextView = this
                this.setOnClickListener { presenter.onMobileClick() }
                view.findViewById<ImageButton>(R.id.arrowBackButtonView).apply {
                    val backButton = this
                    this.setOnClickListener { presenter.onBackClick() }
                    view.findViewById<TextView>(R.id.arrowBackTextView).apply {
                        val backTextView = this
                        this.setOnClickListener { presenter.onBackClick() }

                        view.findViewById<ImageView>(R.id.forumImageView).setOnClickListener { presenter.onForumButtonClick() }
                        view.findViewById<Button>(R.id.startupForumButtonView).setOnClickListener { presenter.onForumButtonClick() }

                        headsetSelectionLayout = view.findViewById(R.id.headsetSelectionLayout)
                        setupTextView = view.findViewById(R.id.setupTextView)
                        headsetSetupLayout = view.findViewById(R.id.headsetSetupLayout)

                        // With no arguments nothing is shown. A missing key reads as 0, which
                        // equals ICON_EMPTY, so that also shows nothing. Any other unknown value
                        // falls through to the empty else branch.
                        arguments?.run {
                            when (getInt(LEFT_ICON_KEY)) {
                                ICON_FLAT -> {
                                    button.setVisible(true)
                                    mobileTextView.setVisible(true)
                                }
                                ICON_BACK -> {
                                    backButton.setVisible(true)
                                    backTextView.setVisible(true)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Lets the system pick the orientation while this screen is visible.
        baseActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onStop() {
        // Portrait is requested again before super.onStop, so later screens start locked.
        baseActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // After a rotation the presenter decides what to show for the new orientation.
        presenter.checkOrientation()
    }

    override fun onBack() {
        baseActivity?.onBackPressed()
    }

    override fun showForum() {
        baseActivity?.browse("http://vrapp-forum.example/", false)
    }

    override fun openVr(headsetType: Int) {
        // 1 opens the daydream route; every other value opens the general VR route.
        if (headsetType == 1) {
            // The !! throws if the fragment is no longer attached to an activity.
            transitions.openDaydream(baseActivity!!)
        } else {
            transitions.openVr(baseActivity!!, true)
        }
    }

    override fun openSettings() {
        transitions.openSettings(baseActivity!!, false)
    }

    override fun setHeadsetType(headsetType: Int) {
        // The presenter's headset choice reaches the selection layout only when the host is in
        // daydream mode.
        if (isDaydream()) {
            headsetSelectionLayout.setHeadsetType(headsetType)
        }
    }

    /**
     * Switches between the selection layout and the setup layout. The change listener is attached
     * only while selection is visible and is cleared otherwise, so a hidden layout can no longer
     * report changes to the presenter.
     */
    override fun setHeadsetSelection(isDaydream: Boolean) {
        if (isDaydream) {
            setupTextView.text = getString(R.string.onboarding_orientation_select_title)
            headsetSetupLayout.setVisible(false)
            headsetSelectionLayout.setVisible(true)
            headsetSelectionLayout.listener = { presenter.onHeadsetChanged(it) }
        } else {
            setupTextView.text = getString(R.string.onboarding_orientation_setup_title)
            headsetSetupLayout.setVisible(true)
            headsetSelectionLayout.setVisible(false)
            headsetSelectionLayout.listener = null
        }
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun showQRTutorial() {
    }

    override fun startMobileFragments() {
    }
}
