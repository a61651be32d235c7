/*
 * Asks whether to go on without the permissions, and posts the answer on the default EventBus
 * instead of returning it.
 */
package com.bravebex.onboarding.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.main.R
import com.bravebex.onboarding.events.ContinueDialogEvent

import de.greenrobot.event.EventBus

class ContinueWithoutPermissionsDialog : DialogFragmentWithContext() {

    /**
     * A tap outside does not close the dialog, so it is answered through OK or Cancel, which post
     * ContinueDialogEvent with true or false.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        // The answer goes to PermissionsPresenter.onEvent.
        return MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .title(getString(R.string.continue_without_permissions_title))
                .content(getString(R.string.continue_without_permissions_content))
                .positiveText(getString(R.string.base_ok_title))
                .negativeText(getString(R.string.base_cancel_title))
                .onPositive { _, _ -> EventBus.getDefault().post(ContinueDialogEvent(true)) }
                .onNegative { _, _ -> EventBus.getDefault().post(ContinueDialogEvent(false)) }
                .build()
    }
}
