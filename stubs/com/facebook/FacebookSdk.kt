/*
 * Stand-in for Facebook's SDK (a sign-in service that can't be reached here). It signs no one in by
 * itself: see login.LoginManager.
 */
package com.facebook

import android.content.Context

object FacebookSdk {

    fun sdkInitialize(context: Context) {
    }
}

class AccessToken(val token: String)

open class FacebookException(message: String?) : RuntimeException(message)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT?)
    fun onCancel()
    fun onError(error: FacebookException?)
}

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?): Boolean

    object Factory {
        fun create(): CallbackManager = com.facebook.internal.CallbackManagerImpl()
    }
}
