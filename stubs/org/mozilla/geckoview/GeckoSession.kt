/*
 * Stand-in for GeckoView's GeckoSession (a browser engine that is not here). It renders and fetches
 * nothing. It keeps the URIs it is told to load, as its own back/forward history, and for a load
 * tells its navigation delegate on the main thread what it knows: onLoadRequest decides, then the
 * location and can-go-back/forward. Page progress, prompts, titles and media come only from whoever
 * plays the engine.
 */
package org.mozilla.geckoview

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.CursorAnchorInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest

class GeckoSession(settings: GeckoSessionSettings) {
    private val handler = Handler(Looper.getMainLooper())
    private val history = mutableListOf<String>()
    private var historyIndex = -1

    private var isOpen = false
    private val currentUri: String?
        get() = history.getOrNull(historyIndex)

    var promptDelegate: PromptDelegate? = null
    var contentDelegate: ContentDelegate? = null
    var navigationDelegate: NavigationDelegate? = null
    var mediaDelegate: MediaDelegate? = null
    var progressDelegate: ProgressDelegate? = null
    val textInput = SessionTextInput()
    val panZoomController = PanZoomController()

    /**
     * The runtime is ignored and only the open flag is set, whereas GeckoView's open attaches the
     * session to that runtime's engine.
     */
    fun open(runtime: GeckoRuntime) {
        isOpen = true
    }

    fun close() {
        isOpen = false
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Ignored here, whereas GeckoView records whether the session is active.
     */
    fun setActive(active: Boolean) {
    }

    /**
     * Each call makes a new display and nothing keeps track of it, so a second call before
     * releaseDisplay returns another one, whereas GeckoView throws IllegalStateException when a
     * display is already acquired.
     */
    fun acquireDisplay() = GeckoDisplay()

    fun releaseDisplay(display: GeckoDisplay) {
    }

    fun loadUri(uri: String) {
        handler.post {
            val decision = navigationDelegate?.onLoadRequest(
                this, NavigationDelegate.LoadRequest(uri, currentUri, NavigationDelegate.TARGET_WINDOW_CURRENT, false)
            ) ?: GeckoResult.fromValue(AllowOrDeny.ALLOW)
            decision.accept {
                if (it != AllowOrDeny.DENY) handler.post {
                    while (history.size > historyIndex + 1) history.removeAt(history.size - 1)
                    history.add(uri)
                    historyIndex++
                    load(uri)
                }
            }
        }
    }

    fun goBack() {
        if (historyIndex > 0) handler.post { load(history[--historyIndex]) }
    }

    fun goForward() {
        if (historyIndex < history.size - 1) handler.post { load(history[++historyIndex]) }
    }

    private fun load(uri: String) {
        if (!isOpen) return
        navigationDelegate?.onLocationChange(this, uri)
        navigationDelegate?.onCanGoBack(this, historyIndex > 0)
        navigationDelegate?.onCanGoForward(this, historyIndex < history.size - 1)
    }

    class WebResponseInfo

    interface PromptDelegate {
        class Choice(val id: String, val label: String)

        class AuthOptions(val flags: Int, val uri: String, val level: Int, val username: String, val password: String)

        interface AlertCallback {
            fun dismiss()
            fun hasCheckbox(): Boolean
            val checkboxMessage: String?
            val checkboxValue: Boolean
        }

        interface ButtonCallback : AlertCallback {
            fun confirm(button: Int)
        }

        interface TextCallback : AlertCallback {
            fun confirm(text: String)
        }

        interface AuthCallback : AlertCallback {
            fun confirm(password: String)
            fun confirm(username: String, password: String)
        }

        interface ChoiceCallback : AlertCallback {
            fun confirm(id: String)
            fun confirm(ids: Array<String>)
        }

        interface FileCallback : AlertCallback {
            fun confirm(context: Context, uri: Uri)
        }

        fun onAlert(session: GeckoSession, title: String?, msg: String?, callback: AlertCallback)
        fun onButtonPrompt(session: GeckoSession, title: String?, msg: String?, btnMsg: Array<String>?, callback: ButtonCallback)
        fun onTextPrompt(session: GeckoSession, title: String?, msg: String?, value: String?, callback: TextCallback)
        fun onAuthPrompt(session: GeckoSession, title: String?, msg: String?, options: AuthOptions, callback: AuthCallback)
        fun onChoicePrompt(session: GeckoSession, title: String?, msg: String?, type: Int, choices: Array<Choice>, callback: ChoiceCallback)
        fun onColorPrompt(session: GeckoSession, title: String?, value: String?, callback: TextCallback)
        fun onDateTimePrompt(session: GeckoSession, title: String?, type: Int, value: String?, min: String?, max: String?, callback: TextCallback)
        fun onFilePrompt(session: GeckoSession, title: String?, type: Int, mimeTypes: Array<String>?, callback: FileCallback)
        fun onPopupRequest(session: GeckoSession, targetUri: String?): GeckoResult<AllowOrDeny>
    }

    interface ContentDelegate {
        class ContextElement

        fun onTitleChange(session: GeckoSession, title: String?)
        fun onFocusRequest(session: GeckoSession)
        fun onCloseRequest(session: GeckoSession)
        fun onFullScreen(session: GeckoSession, fullScreen: Boolean)
        fun onContextMenu(session: GeckoSession, screenX: Int, screenY: Int, element: ContextElement)
        fun onExternalResponse(session: GeckoSession, response: WebResponseInfo)
        fun onCrash(session: GeckoSession)
        fun onFirstComposite(session: GeckoSession)
    }

    interface NavigationDelegate {
        class LoadRequest(val uri: String, val triggerUri: String?, val target: Int, val isRedirect: Boolean)

        fun onLocationChange(session: GeckoSession, url: String?)
        fun onCanGoBack(session: GeckoSession, canGoBack: Boolean)
        fun onCanGoForward(session: GeckoSession, canGoForward: Boolean)
        fun onLoadRequest(session: GeckoSession, request: LoadRequest): GeckoResult<AllowOrDeny?>?
        fun onLoadError(session: GeckoSession, uri: String?, error: WebRequestError): GeckoResult<String?>?
        fun onNewSession(session: GeckoSession, uri: String): GeckoResult<GeckoSession?>?

        companion object {
            const val TARGET_WINDOW_CURRENT = 1
        }
    }

    interface MediaDelegate {
        fun onMediaAdd(session: GeckoSession, element: MediaElement)
        fun onMediaRemove(session: GeckoSession, element: MediaElement)
    }

    interface ProgressDelegate {
        class SecurityInformation(val isSecure: Boolean)

        fun onPageStart(session: GeckoSession, url: String)
        fun onPageStop(session: GeckoSession, success: Boolean)
        fun onProgressChange(session: GeckoSession, progress: Int)
        fun onSecurityChange(session: GeckoSession, securityInfo: SecurityInformation)
    }

    interface TextInputDelegate {
        fun restartInput(session: GeckoSession, reason: Int)
        fun showSoftInput(session: GeckoSession)
        fun hideSoftInput(session: GeckoSession)
        fun updateSelection(session: GeckoSession, selStart: Int, selEnd: Int, compositionStart: Int, compositionEnd: Int)
        fun updateExtractedText(session: GeckoSession, request: ExtractedTextRequest, text: ExtractedText)
        fun updateCursorAnchorInfo(session: GeckoSession, info: CursorAnchorInfo)
        fun notifyAutoFill(session: GeckoSession, notification: Int, virtualId: Int)
    }
}
