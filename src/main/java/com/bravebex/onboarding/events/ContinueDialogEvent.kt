package com.bravebex.onboarding.events

/**
 * The answer of the continue-without-permissions dialog: confirm moves on, cancel stays.
 */
class ContinueDialogEvent(val confirm: Boolean)
