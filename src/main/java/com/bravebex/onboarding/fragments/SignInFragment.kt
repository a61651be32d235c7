/*
 * Shows the sign-in step of onboarding and hands its work to SignInPresenter. Skip moves straight
 * on, while the Facebook button asks the presenter to start sign-in from this fragment. Each
 * activity result is passed to the presenter so it can finish that flow.
 */
package com.bravebex.onboarding.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.R
import com.bravebex.onboarding.presenters.SignInPresenter
import com.bravebex.onboarding.views.SignInView
import com.bravebex.vr.OnboardingActivity

class SignInFragment : BaseMvpFragment<SignInView, SignInPresenter>(), SignInView {
    companion object {
        fun newInstance(): SignInFragment {
            return SignInFragment()
        }
    }

    override val baseView: SignInView
        get() = this

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Skipping bypasses the presenter and goes directly to the next step.
        view.findViewById<Button>(R.id.skipButton).setOnClickListener {
            openNextFragment()
        }

        view.findViewById<Button>(R.id.facebookButton).setOnClickListener {
            facebookSign()
        }
    }

    override fun createPresenter(): SignInPresenter {
        return SignInPresenter()
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun openNextFragment() {
        // Outside of onboarding there is no next step, so the host activity is closed
        (baseActivity as? OnboardingActivity)?.onNextFragment() ?: baseActivity?.finish()
    }

    override fun facebookSign() {
        // Passes this fragment as the place to start sign-in from; its results arrive through
        // onActivityResult below.
        presenter.onFacebookSign(this)
    }

    /**
     * Forwards every result, whatever its request code, after the base class has seen it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        presenter.activityResultReceived(requestCode, resultCode, data)
    }

    override val contentResId: Int
        get() = R.layout.fragment_signin
}
