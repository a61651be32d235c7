/*
 * Stand-in for GeckoView's text input (a browser engine that is not here): the page's field is an
 * editable that keeps what is committed, and the editor action last performed. imeOptions is what
 * the focused field asks for, set by whoever plays the engine.
 */
package org.mozilla.geckoview

import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

class SessionTextInput internal constructor(val session: GeckoSession) {
    var view: View? = null
        private set
    var delegate: GeckoSession.TextInputDelegate? = null
    var imeOptions = EditorInfo.IME_NULL
    val text: Editable = SpannableStringBuilder()
    var editorAction: Int? = null
        private set

    fun setView(view: View?) {
        this.view = view
    }

    fun getHandler(defHandler: Handler): Handler = defHandler

    fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val view = view ?: return null
        outAttrs.imeOptions = imeOptions
        return object : BaseInputConnection(view, true) {
            override fun getEditable(): Editable = text

            override fun performEditorAction(editorAction: Int): Boolean {
                this@SessionTextInput.editorAction = editorAction
                return true
            }
        }
    }
}

/**
 * Keeps the motion events that it is sent, as copies.
 */
class PanZoomController internal constructor() {
    val events = mutableListOf<android.view.MotionEvent>()

    fun onTouchEvent(event: android.view.MotionEvent): Boolean = events.add(android.view.MotionEvent.obtain(event))

    fun onMotionEvent(event: android.view.MotionEvent): Boolean = events.add(android.view.MotionEvent.obtain(event))
}
