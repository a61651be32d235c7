/*
 * Stand-in for Facebook's login (a sign-in service that can't be reached here). Logging in starts
 * the login activity for a result; the result reaches the registered callback: an access_token
 * extra is a success, an error extra an error, anything else a cancel.
 */
package com.facebook.login

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookActivity
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).registerCallback(LOGIN_REQUEST_CODE) { resultCode, data ->
            val token = data?.getStringExtra(EXTRA_ACCESS_TOKEN)
            val error = data?.getStringExtra(EXTRA_ERROR)
            when {
                resultCode == Activity.RESULT_OK && token != null -> callback.onSuccess(LoginResult(AccessToken(token)))
                error != null -> callback.onError(FacebookException(error))
                else -> callback.onCancel()
            }
            true
        }
    }

    fun unregisterCallback(callbackManager: CallbackManager) {
        (callbackManager as CallbackManagerImpl).unregisterCallback(LOGIN_REQUEST_CODE)
    }

    fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>) {
        fragment.startActivityForResult(
            Intent(fragment.requireContext(), FacebookActivity::class.java),
            LOGIN_REQUEST_CODE
        )
    }

    fun logOut() {
    }

    companion object {
        const val EXTRA_ACCESS_TOKEN = "access_token"
        const val EXTRA_ERROR = "error"
        private val LOGIN_REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
        private val loginManager by lazy { LoginManager() }

        fun getInstance(): LoginManager = loginManager
    }
}
