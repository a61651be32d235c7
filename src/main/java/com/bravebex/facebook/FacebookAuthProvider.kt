/*
 * Wraps the Facebook LoginManager so one login flow becomes a Kovenant promise. startLogin
 * registers a callback and then starts the login. The activity must forward its results to
 * onActivityResultReceived, which passes only the login request code on to the callback manager.
 * The callback manager then resolves or rejects the promise and unregisters the callback.
 */
package com.bravebex.facebook

import android.content.Intent

import androidx.fragment.app.Fragment

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.bravebex.application.ApplicationConfiguration

import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred

class FacebookAuthProvider {
    private val loginManager : LoginManager
    private val facebookLoginCallbackManager : CallbackManager

    init {
        FacebookSdk.sdkInitialize(ApplicationConfiguration.currentActivity)
        loginManager = LoginManager.getInstance()
        facebookLoginCallbackManager = CallbackManager.Factory.create()
    }

    /**
     * Success resolves with the access token, cancel rejects with a plain exception, and error
     * rejects with the SDK's own exception. Each path unregisters the callback.
     */
    fun startLogin(fragment: Fragment): Promise<AccessToken, Exception> {
        val deferred = deferred<AccessToken, Exception>()
        loginManager.registerCallback(
            facebookLoginCallbackManager,
            FacebookLoginCallback(
                {
                    deferred.resolve(it!!.accessToken)
                    loginManager.unregisterCallback(facebookLoginCallbackManager)
                },
                {
                    loginManager.unregisterCallback(facebookLoginCallbackManager)
                    deferred.reject(Exception("Cancel Facebook login"))
                },
                {
                    loginManager.unregisterCallback(facebookLoginCallbackManager)
                    deferred.reject(it!!)
                }
            )
        )
        loginManager.logInWithReadPermissions(fragment, listOf("public_profile", "email"))
        return deferred.promise
    }

    /**
     * Also drops any callback left over from an unfinished login, so it can no longer settle a
     * promise.
     */
    fun logout() {
        loginManager.unregisterCallback(facebookLoginCallbackManager)
        loginManager.logOut()
    }

    fun onActivityResultReceived(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Results carrying any other request code are ignored here.
        val fbRequestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()

        if (requestCode == fbRequestCode)
            facebookLoginCallbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
