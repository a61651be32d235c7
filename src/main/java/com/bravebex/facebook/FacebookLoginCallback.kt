/*
 * Adapts Facebook's FacebookCallback interface to three lambdas. Each outcome, with its possibly
 * null argument, is passed straight through, so a caller such as FacebookAuthProvider can handle
 * results inline.
 */
package com.bravebex.facebook

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

class FacebookLoginCallback(
    private val onSuccessLogin : (LoginResult?) -> Unit,
    private val onCancelLogin : () -> Unit,
    private val onErrorLogin : (FacebookException?) -> Unit
) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult?) {
        onSuccessLogin(result)
    }

    override fun onCancel() {
        onCancelLogin()
    }

    override fun onError(error: FacebookException?) {
        onErrorLogin(error)
    }
}
