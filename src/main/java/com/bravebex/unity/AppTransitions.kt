/*
 * Each public method picks a scene and a headset and goes through open, which starts the player
 * activity with them as extras.
 */
package com.bravebex.unity

import android.app.Activity
import android.content.Intent

import com.unity3d.player.UnityPlayerActivity

/**
 * Hands over to Unity's player activity with the scene to open and the headset; finish closes the
 * onboarding behind it.
 */
class AppTransitions {

    fun openVr(activity: Activity, finish: Boolean) {
        open(activity, SCENE_VR, HEADSET_CARDBOARD, finish)
    }

    fun openDaydream(activity: Activity) {
        // Unlike openVr, this always finishes the calling activity and gives the caller no choice.
        open(activity, SCENE_VR, HEADSET_DAYDREAM, true)
    }

    fun openSettings(activity: Activity, finish: Boolean) {
        // The settings scene has no headset, so the headset extra is put with a null value.
        open(activity, SCENE_SETTINGS, null, finish)
    }

    private fun open(activity: Activity, scene: String, headset: String?, finish: Boolean) {
        activity.startActivity(Intent(activity, UnityPlayerActivity::class.java)
                .putExtra(EXTRA_SCENE, scene)
                .putExtra(EXTRA_HEADSET, headset))
        if (finish) {
            activity.finish()
        }
    }

    companion object {
        /**
         * The extra keys and values that the player activity is started with.
         */
        const val EXTRA_SCENE = "scene"
        const val EXTRA_HEADSET = "headset"
        const val SCENE_VR = "vr"
        const val SCENE_SETTINGS = "settings"
        const val HEADSET_CARDBOARD = "cardboard"
        const val HEADSET_DAYDREAM = "daydream"
    }
}
