/*
 * Subclasses build their dialog from a context that must be attached.
 */
package com.bravebex.onboarding.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.DialogFragment

/**
 * A DialogFragment whose dialog is built with the attached context.
 */
abstract class DialogFragmentWithContext : DialogFragment() {

    protected val argumentsOrBundle: Bundle
        get() = arguments ?: Bundle()

    abstract fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog

    /**
     * requireContext throws when the fragment is not attached, so subclasses always get a non-null
     * context.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        onCreateDialog(savedInstanceState, requireContext())
}
