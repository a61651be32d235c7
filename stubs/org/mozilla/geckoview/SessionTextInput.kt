/*
 * Stand-in for GeckoView's text input (a browser engine that is not here): the page's field is an
 * editable that keeps what is committed. imeOptions is what the focused field asks for, set by
 * whoever plays the engine.
 */
package org.mozilla.geckoview

import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

class SessionTextInput internal constructor() {
    private var view: View? = null
    var delegate: GeckoSession.TextInputDelegate? = null
    var imeOptions = EditorInfo.IME_NULL
    val text: Editable = SpannableStringBuilder()

    fun setView(view: View?) {
        this.view = view
    }

    fun getHandler(defHandler: Handler): Handler = defHandler

    fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val view = view ?: return null
        outAttrs.imeOptions = imeOptions
        return object : BaseInputConnection(view, true) {
            override fun getEditable(): Editable = text
        }
    }
}

/**
 * Takes the motion events for the page; no page moves.
 */
class PanZoomController internal constructor() {

    fun onTouchEvent(event: android.view.MotionEvent) {
    }

    fun onMotionEvent(event: android.view.MotionEvent) {
    }
}
