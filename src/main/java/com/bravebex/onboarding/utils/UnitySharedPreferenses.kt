/*
 * Wraps one private SharedPreferences file, opened through the current activity the first time the
 * object is used, and offers string reads and writes on it. A key counts as present only when its
 * stored value is non-empty.
 */
package com.bravebex.onboarding.utils

import android.content.Context
import android.content.SharedPreferences
import com.bravebex.application.ApplicationConfiguration

object UnitySharedPreferenses {

    private val unityPlayerPrefs: SharedPreferences =
        ApplicationConfiguration.currentActivity.getSharedPreferences("com.bravebex.experimential.v2.playerprefs", Context.MODE_PRIVATE)

    /**
     * One editor is shared by every setString call, and apply() saves the change in the
     * background.
     */
    private val edit = unityPlayerPrefs.edit()

    fun getString(key: String, defVal: String = ""): String {
        return unityPlayerPrefs.getString(key, defVal)!!
    }

    fun setString(key: String, value: String) {
        edit.putString(key, value).apply()
    }

    /**
     * A key stored with an empty value reports false here, the same as a key that was never set.
     */
    fun hasString(key: String) = getString(key, "").isNotEmpty()
}
