package com.bravebex.onboarding

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.bravebex.Device
import com.bravebex.Device.screen
import com.bravebex.main.R
import com.bravebex.onboarding.fragments.OrientationFragment
import com.bravebex.onboarding.fragments.SignInFragment
import com.bravebex.vr.LauncherActivity
import com.unity3d.player.UnityPlayerActivity

import java.time.Duration

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OrientationTest {
    private val cdn = Device.cdn()

    @After
    fun stop() {
        cdn.stop(0)
    }

    private fun openOrientation(daydream: Boolean): ActivityController<LauncherActivity> {
        shadowOf(Device.start().packageManager).setSystemFeature(PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE, daydream)
        val controller = Device.launch()
        repeat(3) { controller.get().onNextFragment() }
        Device.idleUntil { controller.get().screen is OrientationFragment }
        return controller
    }

    private fun turnToLandscape(controller: ActivityController<LauncherActivity>): Intent {
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        val unity = shadowOf(controller.get()).nextStartedActivity
        assertEquals(UnityPlayerActivity::class.java.name, unity.component!!.className)
        return unity
    }

    @Test
    fun plainDeviceShowsTheSetupAndItsButtons() {
        val controller = openOrientation(daydream = false)
        val activity = controller.get()
        assertEquals(activity.getString(R.string.onboarding_orientation_setup_title),
            activity.findViewById<TextView>(R.id.setupTextView).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.headsetSetupLayout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.headsetSelectionLayout).visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)

        activity.findViewById<Button>(R.id.startupForumButtonView).performClick()
        assertEquals("http://vrapp-forum.example/", shadowOf(activity).nextStartedActivity.dataString)
        activity.findViewById<Button>(R.id.startupSkipView).performClick()
        assertEquals("settings", shadowOf(activity).nextStartedActivity.getStringExtra("scene"))

        activity.findViewById<TextView>(R.id.arrowBackTextView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen is SignInFragment)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)

        assertEquals("cardboard", turnToLandscape(openOrientation(daydream = false)).getStringExtra("headset"))
    }

    @Test
    fun daydreamDevicePicksTheHeadsetAndLandscapeOpensVr() {
        val controller = openOrientation(daydream = true)
        val activity = controller.get()
        assertEquals(activity.getString(R.string.onboarding_orientation_select_title),
            activity.findViewById<TextView>(R.id.setupTextView).text.toString())
        val daydream = activity.findViewById<View>(R.id.daydreamImageView)
        val cardboard = activity.findViewById<View>(R.id.cardboardImageView)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.headsetSelectionLayout).visibility)
        assertEquals(1.2f, daydream.scaleX)

        cardboard.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(1.2f, cardboard.scaleX)
        assertEquals(1f, daydream.scaleX)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cardboardLineView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.daydreamLineView).visibility)

        daydream.performClick()
        val unity = turnToLandscape(controller)
        assertEquals("vr", unity.getStringExtra("scene"))
        assertEquals("daydream", unity.getStringExtra("headset"))
        assertTrue(activity.isFinishing)
    }
}
