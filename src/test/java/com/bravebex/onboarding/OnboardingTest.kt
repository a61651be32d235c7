/*
 * Walks LauncherActivity's onboarding through the permissions, library download, sign-in and
 * orientation screens. Each test launches a fresh controller, and a CDN server from Device is
 * stopped afterwards. idle runs the main looper, then measures and lays out the RecyclerView, so
 * permission rows exist as child views that can be found by title. Tests move between screens with
 * onNextFragment, key events, clicks, permission results, activity results and configuration
 * changes, and then inspect the activity's current screen.
 */
package com.bravebex.onboarding

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.Device
import com.bravebex.Device.screen
import com.bravebex.downloading.DownloadLibrariesFragment
import com.bravebex.engine
import com.bravebex.main.R
import com.bravebex.onboarding.dialogs.ContinueWithoutPermissionsDialog
import com.bravebex.onboarding.dialogs.GoToApplicationInfoDialog
import com.bravebex.onboarding.fragments.OrientationFragment
import com.bravebex.onboarding.fragments.PermissionsFragment
import com.bravebex.onboarding.fragments.SignInFragment
import com.bravebex.onboarding.utils.UnitySharedPreferenses
import com.bravebex.vr.LauncherActivity
import com.facebook.FacebookActivity
import com.facebook.login.LoginManager
import com.unity3d.player.UnityPlayerActivity

import java.time.Duration

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OnboardingTest {
    private val cdn = Device.cdn()
    private lateinit var controller: ActivityController<LauncherActivity>
    /**
     * Always resolves through the current controller, so reassigning it in openOrientation
     * switches the activity too.
     */
    private val activity get() = controller.get()

    @Before
    fun launch() {
        controller = Device.launch()
    }

    @After
    fun stop() {
        cdn.stop(0)
    }

    private val fragment get() = activity.screen
    private val recyclerView get() = activity.findViewById<RecyclerView>(R.id.recyclerView)

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // The layout runs only when the current screen has a recyclerView.
        recyclerView?.run { measure(0, 0); layout(0, 0, 720, 1280) }
    }

    private val rows get() = (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }

    private fun title(row: View) = row.findViewById<TextView>(R.id.titlePermission).text.toString()

    /**
     * Throws when no row has that title.
     */
    private fun row(title: String) = rows.first { title(it) == title }

    @Test
    fun startsOnPermissionsAndStepsThroughTheScreens() {
        assertTrue(fragment is PermissionsFragment)
        idle()
        // INTERNET and network state are granted at install; storage writing is excluded.
        assertEquals(listOf("Storage", "Camera", "Microphone"), rows.map(::title))
        assertEquals("To show the world around you inside VR.",
            row("Camera").findViewById<TextView>(R.id.descriptionPermission).text.toString())

        val screens = listOf(DownloadLibrariesFragment::class, SignInFragment::class, OrientationFragment::class)
        screens.forEach {
            // Each call moves one screen forward: download, then sign-in, then orientation.
            activity.onNextFragment()
            idle()
            assertEquals(it, fragment!!::class)
        }

        // A long press on Back goes back one screen.
        listOf(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK),
            KeyEvent.changeFlags(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1), KeyEvent.FLAG_LONG_PRESS),
            KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)).forEach { activity.dispatchKeyEvent(it) }
        idle()
        // From the orientation screen, the long press lands on the sign-in screen.
        assertEquals(SignInFragment::class, fragment!!::class)
    }

    @Test
    fun requestAsksForTheCheckedPermissionsOnly() {
        idle()
        // Clicking a row unchecks its permission.
        row("Camera").performClick()
        idle()
        assertFalse(row("Camera").findViewById<AppCompatCheckBox>(R.id.checkBox).isChecked)

        val requestButton = activity.findViewById<Button>(R.id.requestButton)
        requestButton.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // With Camera unchecked, only the storage read and microphone permissions are requested,
        // and the button stays disabled while the request is pending.
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
            request.requestedPermissions.toList())
        assertFalse(requestButton.isEnabled)

        // Both permissions denied: the button is enabled again.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
        idle()
        assertTrue(requestButton.isEnabled)

        // Asked before and no rationale: the user is sent to the app's settings instead.
        requestButton.performClick()
        idle()
        // The dialog is found by its tag among the fragment's children; its positive button opens
        // the app's details settings.
        val dialog = fragment!!.childFragmentManager.findFragmentByTag("go_to_settings_confirmation") as GoToApplicationInfoDialog
        (dialog.dialog as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.bravebex.experimential", settings.dataString)
    }

    @Test
    fun movesOnOnSkipOrWhenNothingIsLeftToAsk() {
        activity.findViewById<Button>(R.id.skipButton).performClick()
        idle()
        assertTrue(fragment is DownloadLibrariesFragment)

        activity.supportFragmentManager.popBackStackImmediate()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // With all three permissions granted, resuming finds nothing left to ask and the flow
        // moves on to sign-in.
        controller.pause().resume()
        idle()
        assertTrue(fragment is SignInFragment)
    }

    @Test
    fun linksOpenTheirPagesInTheBrowser() {
        activity.findViewById<TextView>(R.id.policyButton).performClick()
        val policy = shadowOf(activity).nextStartedActivity
        activity.findViewById<TextView>(R.id.usageButton).performClick()
        val terms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals("http://vrapp.example/privacy-policy.html", policy.dataString)
        assertEquals("http://vrapp.example/terms-condition.html", terms.dataString)
    }

    @Test
    fun continueDialogAnswersReachThePresenter() {
        idle()
        var redrawn = false
        // Sets the flag when the adapter reports a change, so a redraw after the negative answer
        // can be detected.
        recyclerView.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                redrawn = true
            }
        })
        val permissions = fragment as PermissionsFragment
        val tag = ContinueWithoutPermissionsDialog::class.java.canonicalName

        permissions.showContinueDialog()
        idle()
        val cancelled = permissions.childFragmentManager.findFragmentByTag(tag) as ContinueWithoutPermissionsDialog
        (cancelled.dialog as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        idle()
        assertTrue(redrawn)
        assertTrue(fragment is PermissionsFragment)

        permissions.showContinueDialog()
        idle()
        val confirmed = permissions.childFragmentManager.findFragmentByTag(tag) as ContinueWithoutPermissionsDialog
        (confirmed.dialog as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        idle()
        assertTrue(fragment is DownloadLibrariesFragment)
    }

    /**
     * Treats the download screen as no screen, so waits in the sign-in test only end once a later
     * screen shows.
     */
    private fun screen(activity: LauncherActivity) = activity.screen.takeIf { it !is DownloadLibrariesFragment }

    @Test
    fun facebookSignInStoresTheTokenAndMovesOn() {
        // Launches a fresh activity, takes it two steps forward and waits until it is past the
        // download screen.
        fun openSignIn() = Device.launch().get().also {
            it.onNextFragment()
            it.onNextFragment()
            Device.idleUntil { screen(it) != null }
        }
        try {
            val activity = openSignIn()
            assertTrue(screen(activity) is SignInFragment)

            // Clicks the Facebook button, checks that FacebookActivity was started for a result,
            // and returns the given result to the activity.
            fun login(resultCode: Int, data: Intent?) {
                activity.findViewById<Button>(R.id.facebookButton).performClick()
                val login = shadowOf(activity).nextStartedActivityForResult
                assertEquals(FacebookActivity::class.java.name, login.intent.component!!.className)
                shadowOf(activity).receiveResult(login.intent, resultCode, data)
            }

            login(Activity.RESULT_CANCELED, null)
            // Gives any work started by the cancelled result time to finish before checking that
            // nothing moved on.
            Thread.sleep(200)
            Device.idleUntil { true }
            assertTrue(screen(activity) is SignInFragment)
            assertFalse(UnitySharedPreferenses.hasString("facebook_token"))

            login(Activity.RESULT_OK, Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token-1"))
            Device.idleUntil { screen(activity) is OrientationFragment }
            // The token is stored under facebook_token.
            assertEquals("token-1", UnitySharedPreferenses.getString("facebook_token"))

            // With the token stored, the screen moves on by itself.
            val loggedOut = engine.named("LoginManager.logOut").size
            // Counted before the next launches, to compare the logOut calls after the token is
            // cleared.
            val again = openSignIn()
            Device.idleUntil { screen(again) is OrientationFragment }

            // Without one, a new sign-in screen logs the provider out, and Skip moves on.
            UnitySharedPreferenses.setString("facebook_token", "")
            val skipped = openSignIn()
            // Exactly one logOut followed the empty token.
            assertEquals(loggedOut + 1, engine.named("LoginManager.logOut").size)
            assertTrue(screen(skipped) is SignInFragment)
            skipped.findViewById<Button>(R.id.skipButton).performClick()
            Device.idleUntil { screen(skipped) is OrientationFragment }
        } finally {
            // Clears the token so later tests start without one.
            UnitySharedPreferenses.setString("facebook_token", "")
        }
    }

    private fun openOrientation(daydream: Boolean) {
        // Sets the VR high-performance feature before launching, then steps three screens forward
        // to orientation.
        shadowOf(Device.start().packageManager).setSystemFeature(PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE, daydream)
        controller = Device.launch()
        repeat(3) { activity.onNextFragment() }
        Device.idleUntil { activity.screen is OrientationFragment }
    }

    private fun turnToLandscape(): Intent {
        // Switching to landscape is expected to start UnityPlayerActivity, and the intent it
        // started with is returned.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        val unity = shadowOf(activity).nextStartedActivity
        assertEquals(UnityPlayerActivity::class.java.name, unity.component!!.className)
        return unity
    }

    @Test
    fun plainDeviceShowsTheSetupAndItsButtons() {
        openOrientation(daydream = false)
        assertEquals(activity.getString(R.string.onboarding_orientation_setup_title),
            activity.findViewById<TextView>(R.id.setupTextView).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.headsetSetupLayout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.headsetSelectionLayout).visibility)
        // The setup layout leaves orientation unspecified; going back to sign-in locks it to
        // portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)

        activity.findViewById<Button>(R.id.startupForumButtonView).performClick()
        assertEquals("http://vrapp-forum.example/", shadowOf(activity).nextStartedActivity.dataString)
        activity.findViewById<Button>(R.id.startupSkipView).performClick()
        // Skip starts an activity with the scene extra set to settings.
        assertEquals("settings", shadowOf(activity).nextStartedActivity.getStringExtra("scene"))

        activity.findViewById<TextView>(R.id.arrowBackTextView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen is SignInFragment)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)

        openOrientation(daydream = false)
        // Without the feature, landscape opens VR with the cardboard headset.
        assertEquals("cardboard", turnToLandscape().getStringExtra("headset"))
    }

    @Test
    fun daydreamDevicePicksTheHeadsetAndLandscapeOpensVr() {
        openOrientation(daydream = true)
        assertEquals(activity.getString(R.string.onboarding_orientation_select_title),
            activity.findViewById<TextView>(R.id.setupTextView).text.toString())
        val daydream = activity.findViewById<View>(R.id.daydreamImageView)
        val cardboard = activity.findViewById<View>(R.id.cardboardImageView)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.headsetSelectionLayout).visibility)
        // The daydream headset starts selected, scaled to 1.2.
        assertEquals(1.2f, daydream.scaleX)

        cardboard.performClick()
        // 500 ms lets the scale animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(1.2f, cardboard.scaleX)
        assertEquals(1f, daydream.scaleX)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cardboardLineView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.daydreamLineView).visibility)

        daydream.performClick()
        val unity = turnToLandscape()
        assertEquals("vr", unity.getStringExtra("scene"))
        assertEquals("daydream", unity.getStringExtra("headset"))
        // Handing off to VR finishes the launcher activity.
        assertTrue(activity.isFinishing)
    }
}
