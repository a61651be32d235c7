/*
 * Parses an HTML string into styled text for display.
 */
package com.bravebex.infrastructure.tools

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlUtils {

    /**
     * From Android N the legacy mode flag is passed, while older versions have only the
     * one-argument call.
     */
    fun fromHtmlToSpanned(html: String): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
}
