/*
 * Builds a dialog whose title and text come from its arguments and whose positive button opens the
 * system's application details settings screen for this app. Touching outside the dialog does not
 * cancel it. The cancel button has no action of its own.
 */
package com.bravebex.onboarding.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.main.R

class GoToApplicationInfoDialog : DialogFragmentWithContext() {

    companion object {
        const val ARGUMENT_KEY_TITLE = "title"
        const val ARGUMENT_KEY_CONTENT = "content"

        /**
         * Both texts default to empty strings, and both are stored in the arguments bundle and
         * read back in onCreateDialog.
         */
        fun newInstance(title: String = "", content: String = ""): GoToApplicationInfoDialog {
            return GoToApplicationInfoDialog().apply {
                arguments = Bundle().apply {
                    putString(ARGUMENT_KEY_TITLE, title)
                    putString(ARGUMENT_KEY_CONTENT, content)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        return MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .title(argumentsOrBundle.getString(ARGUMENT_KEY_TITLE))
                .content(argumentsOrBundle.getString(ARGUMENT_KEY_CONTENT))
                .positiveText(getString(R.string.base_ok_title))
                .negativeText(getString(R.string.base_cancel_title))
                .onPositive { _, _ -> goToSettings() }
                .build()
    }

    private fun goToSettings() {
        val settingsIntent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package: scheme with this app's package name points the settings screen at this
            // app.
            data = Uri.parse("package:${context?.packageName}")
            addCategory(Intent.CATEGORY_DEFAULT)
            // Launches settings as a new task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(settingsIntent)
    }
}
