/*
 * Exposes the Surface an object renders into.
 */
package com.bravebex.browser.display

import android.view.Surface

import androidx.annotation.Keep

interface ISurface {
    @Keep
    fun surface(): Surface
}
