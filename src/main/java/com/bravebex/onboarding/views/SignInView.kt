/*
 * Sign-in screen contract for starting Facebook sign-in and moving on to the next fragment.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

interface SignInView : BaseMvpView {
    fun facebookSign()
    fun openNextFragment()
}
