/*
 * Stand-in for Facebook's login screen (a sign-in service that can't be reached here): it answers
 * every login as cancelled.
 */
package com.facebook

import android.app.Activity
import android.os.Bundle

class FacebookActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
