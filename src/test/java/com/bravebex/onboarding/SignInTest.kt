package com.bravebex.onboarding

import android.app.Activity
import android.content.Intent
import android.widget.Button

import com.bravebex.Device
import com.bravebex.Device.screen
import com.bravebex.engine
import com.bravebex.main.R
import com.bravebex.onboarding.fragments.OrientationFragment
import com.bravebex.onboarding.fragments.SignInFragment
import com.bravebex.downloading.DownloadLibrariesFragment
import com.bravebex.vr.LauncherActivity
import com.bravebex.onboarding.utils.UnitySharedPreferenses
import com.facebook.FacebookActivity
import com.facebook.login.LoginManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SignInTest {

    private fun screen(activity: LauncherActivity) = activity.screen.takeIf { it !is DownloadLibrariesFragment }

    @Test
    fun facebookSignInStoresTheTokenAndMovesOn() {
        val cdn = Device.cdn()
        fun openSignIn() = Device.launch().get().also {
            it.onNextFragment()
            it.onNextFragment()
            Device.idleUntil { screen(it) != null }
        }
        try {
            val activity = openSignIn()
            assertTrue(screen(activity) is SignInFragment)

            fun login(resultCode: Int, data: Intent?) {
                activity.findViewById<Button>(R.id.facebookButton).performClick()
                val login = shadowOf(activity).nextStartedActivityForResult
                assertEquals(FacebookActivity::class.java.name, login.intent.component!!.className)
                shadowOf(activity).receiveResult(login.intent, resultCode, data)
            }

            login(Activity.RESULT_CANCELED, null)
            Thread.sleep(200)
            Device.idleUntil { true }
            assertTrue(screen(activity) is SignInFragment)
            assertFalse(UnitySharedPreferenses.hasString("facebook_token"))

            login(Activity.RESULT_OK, Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token-1"))
            Device.idleUntil { screen(activity) is OrientationFragment }
            assertEquals("token-1", UnitySharedPreferenses.getString("facebook_token"))

            // With the token stored, the screen moves on by itself.
            val loggedOut = engine.named("LoginManager.logOut").size
            val again = openSignIn()
            Device.idleUntil { screen(again) is OrientationFragment }

            // Without one, a new sign-in screen logs the provider out, and Skip moves on.
            UnitySharedPreferenses.setString("facebook_token", "")
            val skipped = openSignIn()
            assertEquals(loggedOut + 1, engine.named("LoginManager.logOut").size)
            assertTrue(screen(skipped) is SignInFragment)
            skipped.findViewById<Button>(R.id.skipButton).performClick()
            Device.idleUntil { screen(skipped) is OrientationFragment }
        } finally {
            UnitySharedPreferenses.setString("facebook_token", "")
            cdn.stop(0)
        }
    }
}
