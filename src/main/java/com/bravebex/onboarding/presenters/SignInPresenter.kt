/*
 * Handles Facebook sign-in during onboarding and keeps the token in UnitySharedPreferenses under
 * one key. A stored token counts as signed in: resume then skips ahead. At construction, a missing
 * token forces a provider logout. Activity results are passed on to the provider through
 * activityResultReceived.
 */
package com.bravebex.onboarding.presenters

import android.content.Intent
import androidx.fragment.app.Fragment
import com.bravebex.facebook.FacebookAuthProvider
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.onboarding.utils.UnitySharedPreferenses
import com.bravebex.onboarding.views.SignInView

class SignInPresenter : BaseMvpPresenter<SignInView>() {
    private val facebookTokenKey = "facebook_token"
    private val facebookAuthProvider = FacebookAuthProvider()

    init {
        if (!UnitySharedPreferenses.hasString(facebookTokenKey)) {
            facebookAuthProvider.logout()
        }
    }

    /**
     * Only the success path stores the token and navigates. A login that does not succeed leaves
     * the screen where it is.
     */
    fun onFacebookSign(fragment: Fragment) {
        facebookAuthProvider.startLogin(fragment)
            .success {
                UnitySharedPreferenses.setString(facebookTokenKey, it.token)
                view?.openNextFragment()
            }
    }

    override fun onResume() {
        super.onResume()

        if (UnitySharedPreferenses.hasString(facebookTokenKey)) {
            view?.openNextFragment()
        }
    }

    fun activityResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookAuthProvider.onActivityResultReceived(requestCode, resultCode, data)
    }
}
