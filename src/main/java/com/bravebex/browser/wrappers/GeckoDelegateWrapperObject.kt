/*
 * Connects one GeckoSession to an event-handler proxy in both directions. On construction it
 * installs prompt, content, navigation, media, progress and text-input delegates, and most of them
 * forward GeckoView events to the proxy with null strings turned into empty ones. Prompts and
 * popup requests are asynchronous. Each one gets an integer id, and its GeckoView callback or
 * pending result waits in a per-kind SparseArray until the proxy answers through the matching
 * send*Complete or send*Dismissed method. That method resolves the callback, removes it and
 * returns the id to a pool shared by all kinds. Text input keeps one InputConnection, which
 * restartInput opens and hideSoftInput drops.
 */
package com.bravebex.browser.wrappers

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.util.SparseArray
import android.view.inputmethod.CursorAnchorInfo
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import androidx.annotation.Keep
import com.bravebex.basevr.utils.FdLog
import java.util.Stack
import org.jetbrains.anko.runOnUiThread
import org.mozilla.geckoview.AllowOrDeny
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoSession.ContentDelegate.ContextElement
import org.mozilla.geckoview.GeckoSession.NavigationDelegate.LoadRequest
import org.mozilla.geckoview.GeckoSession.ProgressDelegate
import org.mozilla.geckoview.GeckoSession.PromptDelegate.AlertCallback
import org.mozilla.geckoview.GeckoSession.PromptDelegate.AuthCallback
import org.mozilla.geckoview.GeckoSession.PromptDelegate.AuthOptions
import org.mozilla.geckoview.GeckoSession.PromptDelegate.ButtonCallback
import org.mozilla.geckoview.GeckoSession.PromptDelegate.ChoiceCallback
import org.mozilla.geckoview.GeckoSession.PromptDelegate.FileCallback
import org.mozilla.geckoview.GeckoSession.PromptDelegate.TextCallback
import org.mozilla.geckoview.GeckoSession.WebResponseInfo
import org.mozilla.geckoview.MediaElement
import org.mozilla.geckoview.WebRequestError

/**
 * Wraps the given geckoSession for its whole lifetime as a delegate owner. sessionId is sent to
 * the proxy only with progress changes.
 */
class GeckoDelegateWrapperObject(
        private val context: Context,
        private val geckoSession: GeckoSession,
        private val eventHandlerWrapperProxy: IGeckoEventHandlerWrapperProxy,
        private val sessionId: Int) : AbstractGeckoDelegateWrapperObject() {

    /**
     * Next fresh request id. It starts at 1 and only grows, so getNextRequestId never issues 0.
     */
    private var counter = 1
    /**
     * Ids freed by finished requests. One pool serves every prompt kind and popups, so while a
     * request is pending its id is unique across all the maps below.
     */
    private val reusableRequestIdentifiers: Stack<Int> = Stack()
    /**
     * Pending callbacks keyed by request id. An entry lives from the onButtonPrompt call that adds
     * it until a send* call deletes it. The 8 is only the initial capacity.
     */
    private val buttonPromptCallbacks: SparseArray<ButtonCallback> = SparseArray(8)
    private val dateTimePromptCallbacks: SparseArray<TextCallback> = SparseArray(8)
    private val filePromptCallbacks: SparseArray<FileCallback> = SparseArray(8)
    private val colorPromptCallbacks: SparseArray<TextCallback> = SparseArray(8)
    private val authPromptCallbacks: SparseArray<AuthCallback> = SparseArray(8)
    private val choicePromptCallbacks: SparseArray<ChoiceCallback> = SparseArray(8)
    private val alertPromptCallbacks: SparseArray<AlertCallback> = SparseArray(8)
    private val textPromptCallbacks: SparseArray<TextCallback> = SparseArray(8)
    /**
     * Holds unresolved GeckoResults instead of callbacks. The result that onPopupRequest returns
     * stays pending until a sendPopupRequest* method completes it.
     */
    private val popupAllowmentPromises: SparseArray<GeckoResult<AllowOrDeny>> = SparseArray(8)
    /**
     * Null when no text field has an open connection. Every use goes through ?., so calls made
     * before restartInput or after hideSoftInput do nothing.
     */
    private var inputConnection: InputConnection? = null
    /**
     * One instance is reused across restarts. onCreateInputConnection fills it, and
     * sendTextAndCloseInput reads its imeOptions.
     */
    private val editorInfo = EditorInfo()

    /**
     * Property initializers above run first, in declaration order, so the maps, the stack and
     * editorInfo already exist when the delegates are registered.
     */
    init {
        FdLog.d("Browser", "initDelegateBridge")

        // Each create* call returns an anonymous object that captures this wrapper, so its
        // handlers read and write the fields above.
        geckoSession.promptDelegate = createPromptDelegate()
        geckoSession.contentDelegate = createContentDelegate()
        geckoSession.navigationDelegate = createNavigationDelegate()
        geckoSession.mediaDelegate = createMediaDelegate()
        geckoSession.progressDelegate = createProgressDelegate()
        geckoSession.textInput.delegate = createTextInputDelegate()
    }

    /**
     * Recycled ids are preferred and come back in LIFO order; otherwise the counter is returned
     * and then incremented. Example: ids 1, 2 and 3 are issued and 2 is freed, so the next call
     * returns 2 and the one after returns 4.
     */
    private fun getNextRequestId(): Int {
        return if (reusableRequestIdentifiers.empty()) counter++ else reusableRequestIdentifiers.pop()
    }

    /**
     * All send* methods share this shape: look up by id, resolve, delete the entry, recycle the
     * id. Only the resolving call differs.
     */
    @Keep
    override fun sendButtonPromptDismissed(requestId: Int) {
        // Anko's runOnUiThread moves the work onto the main thread, so these calls touch the maps
        // and the id stack from that one thread.
        context.runOnUiThread {
            try {
                // SparseArray.get returns null for an unknown or already-finished id. The call on
                // it then throws and the catch logs it, skipping delete and push. A repeated
                // answer therefore never puts the same id in the pool twice.
                val callback = buttonPromptCallbacks[requestId]
                callback.dismiss()
                // The entry is removed before its id is pushed, so a reissued id never finds a
                // stale callback.
                buttonPromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * Same steps as the dismiss path; buttonId is handed to confirm unchanged.
     */
    @Keep
    override fun sendButtonPromptComplete(requestId: Int, buttonId: Int) {
        context.runOnUiThread {
            try {
                val callback = buttonPromptCallbacks[requestId]
                callback.confirm(buttonId)
                buttonPromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * Cancels a date/time prompt opened by onDateTimePrompt.
     */
    @Keep
    override fun sendDateTimePromptDismissed(requestId: Int) {
        context.runOnUiThread {
            try {
                val callback = dateTimePromptCallbacks[requestId]
                callback.dismiss()
                dateTimePromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    @Keep
    override fun sendDateTimePromptComplete(requestId: Int, dateTime: String) {
        context.runOnUiThread {
            try {
                val callback = dateTimePromptCallbacks[requestId]
                callback.confirm(dateTime)
                dateTimePromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * Cancels a file prompt opened by onFilePrompt.
     */
    @Keep
    override fun sendFilePromptDismissed(requestId: Int) {
        context.runOnUiThread {
            try {
                val callback = filePromptCallbacks[requestId]
                callback.dismiss()
                filePromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * An empty url counts as a cancel. For example, "" calls dismiss, while any other string is
     * parsed with Uri.parse and confirmed together with the context.
     */
    @Keep
    override fun sendFilePromptComplete(requestId: Int, url: String) {
        context.runOnUiThread {
            try {
                val callback = filePromptCallbacks[requestId]
                if (url.isNotEmpty())
                    callback.confirm(context, Uri.parse(url))
                else
                    callback.dismiss()
                filePromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * Color prompts keep their own map even though they use TextCallback like text and date/time
     * prompts, so an id looked up here only finds color callbacks.
     */
    @Keep
    override fun sendColorPromptDismissed(requestId: Int) {
        context.runOnUiThread {
            try {
                val callback = colorPromptCallbacks[requestId]
                callback.dismiss()
                colorPromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * The color string is passed to confirm unchanged.
     */
    @Keep
    override fun sendColorPromptComplete(requestId: Int, color: String) {
        context.runOnUiThread {
            try {
                val callback = colorPromptCallbacks[requestId]
                callback.confirm(color)
                colorPromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * One map serves both auth completion variants below as well as this dismissal.
     */
    @Keep
    override fun sendAuthPromptDismissed(requestId: Int) {
        context.runOnUiThread {
            try {
                val callback = authPromptCallbacks[requestId]
                callback.dismiss()
                authPromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * Password-only answer, which uses the one-argument confirm overload.
     */
    @Keep
    override fun sendAuthPromptCompletePassOnly(requestId: Int, password: String) {
        context.runOnUiThread {
            try {
                val callback = authPromptCallbacks[requestId]
                callback.confirm(password)
                authPromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * Answer with both user name and password.
     */
    @Keep
    override fun sendAuthPromptComplete(requestId: Int, userName: String, password: String) {
        context.runOnUiThread {
            try {
                val callback = authPromptCallbacks[requestId]
                callback.confirm(userName, password)
                authPromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * Choice prompts can be answered with a single id or with several; both paths read and clear
     * the same map.
     */
    @Keep
    override fun sendChoicePromptDismissed(requestId: Int) {
        context.runOnUiThread {
            try {
                val callback = choicePromptCallbacks[requestId]
                callback.dismiss()
                choicePromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * Confirms with a single choice id string.
     */
    @Keep
    override fun sendChoicePromptComplete(requestId: Int, choiceId: String) {
        context.runOnUiThread {
            try {
                val callback = choicePromptCallbacks[requestId]
                callback.confirm(choiceId)
                choicePromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * Confirms with an array of choice ids, for prompts that allow more than one selection.
     */
    @Keep
    override fun sendChoicePromptCompleteManyChoices(requestId: Int, choiceIds: Array<String>) {
        context.runOnUiThread {
            try {
                val callback = choicePromptCallbacks[requestId]
                callback.confirm(choiceIds)
                choicePromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * Cancels a text prompt opened by onTextPrompt.
     */
    @Keep
    override fun sendTextPromptDismissed(requestId: Int) {
        context.runOnUiThread {
            try {
                val callback = textPromptCallbacks[requestId]
                callback.dismiss()
                textPromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * The entered text is passed to confirm unchanged.
     */
    @Keep
    override fun sendTextPromptComplete(requestId: Int, text: String) {
        context.runOnUiThread {
            try {
                val callback = textPromptCallbacks[requestId]
                callback.confirm(text)
                textPromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * In this class, alerts have only this dismiss path; there is no complete method for them.
     */
    @Keep
    override fun sendAlertPromptDismissed(requestId: Int) {
        context.runOnUiThread {
            try {
                val callback = alertPromptCallbacks[requestId]
                callback.dismiss()
                alertPromptCallbacks.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * Dismissal counts as a refusal: the pending result completes with DENY, just as
     * sendPopupRequestComplete(id, false) would.
     */
    @Keep
    override fun sendPopupRequestDismissed(requestId: Int) {
        context.runOnUiThread {
            try {
                val promise = popupAllowmentPromises[requestId]
                promise.complete(AllowOrDeny.DENY)
                popupAllowmentPromises.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * Maps the Boolean to ALLOW or DENY: true gives ALLOW, false gives DENY.
     */
    @Keep
    override fun sendPopupRequestComplete(requestId: Int, popupAllowed: Boolean) {
        context.runOnUiThread {
            try {
                val promise = popupAllowmentPromises[requestId]
                promise.complete(if (popupAllowed) AllowOrDeny.ALLOW else AllowOrDeny.DENY)
                popupAllowmentPromises.delete(requestId)
                reusableRequestIdentifiers.push(requestId)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
    }

    /**
     * Every handler takes an id, stores the callback under it, then asks the proxy to show the
     * prompt. Storing first means the callback is already in place when the proxy learns the id.
     */
    private fun createPromptDelegate(): GeckoSession.PromptDelegate {
        return object : GeckoSession.PromptDelegate {
            override fun onAlert(session: GeckoSession, title: String?, msg: String?, callback: AlertCallback) {
                val requestId = getNextRequestId()
                // append accepts any key. When a recycled id is lower than the existing keys, it
                // falls back to an ordered insert.
                alertPromptCallbacks.append(requestId, callback)
                // A null title or message becomes an empty string. The checkbox presence, label
                // and current value are read from the callback and sent along.
                eventHandlerWrapperProxy.ShowAlertPrompt(title
                        ?: "", msg
                        ?: "", requestId, callback.hasCheckbox(), callback.checkboxMessage
                        ?: "", callback.checkboxValue)
            }

            override fun onButtonPrompt(session: GeckoSession, title: String?, msg: String?, btnMsg: Array<String>?, callback: ButtonCallback) {
                val requestId = getNextRequestId()
                buttonPromptCallbacks.append(requestId, callback)
                // Null button labels become an empty array.
                eventHandlerWrapperProxy.ShowButtonPrompt(title
                        ?: "", msg
                        ?: "", btnMsg
                        ?: arrayOf(), requestId, callback.hasCheckbox(), callback.checkboxMessage
                        ?: "", callback.checkboxValue)
            }

            override fun onFilePrompt(session: GeckoSession, title: String?, type: Int, mimeTypes: Array<String>?, callback: FileCallback) {
                val requestId = getNextRequestId()
                filePromptCallbacks.append(requestId, callback)
                // type passes through unchanged; a null mimeTypes becomes an empty array.
                eventHandlerWrapperProxy.ShowFilePrompt(title
                        ?: "", type, mimeTypes
                        ?: arrayOf(), requestId)
            }

            override fun onTextPrompt(session: GeckoSession, title: String?, msg: String?, value: String?, callback: TextCallback) {
                val requestId = getNextRequestId()
                textPromptCallbacks.append(requestId, callback)
                eventHandlerWrapperProxy.ShowTextPrompt(title
                        ?: "", msg
                        ?: "", value
                        ?: "", requestId, callback.hasCheckbox(), callback.checkboxMessage
                        ?: "", callback.checkboxValue)
            }

            override fun onChoicePrompt(session: GeckoSession, title: String?, msg: String?, type: Int, choices: Array<GeckoSession.PromptDelegate.Choice>, callback: ChoiceCallback) {
                val requestId = getNextRequestId()
                choicePromptCallbacks.append(requestId, callback)
                // choices go to the proxy as GeckoView Choice objects, not flattened. The answer
                // returns as id strings through sendChoicePromptComplete or
                // sendChoicePromptCompleteManyChoices.
                eventHandlerWrapperProxy.ShowChoicePrompt(title
                        ?: "", msg
                        ?: "", type, choices, requestId)
            }

            override fun onColorPrompt(session: GeckoSession, title: String?, value: String?, callback: TextCallback) {
                val requestId = getNextRequestId()
                colorPromptCallbacks.append(requestId, callback)
                eventHandlerWrapperProxy.ShowColorPrompt(title
                        ?: "", value
                        ?: "", requestId)
            }

            override fun onDateTimePrompt(session: GeckoSession, title: String?, type: Int, value: String?, min: String?, max: String?, callback: TextCallback) {
                val requestId = getNextRequestId()
                dateTimePromptCallbacks.append(requestId, callback)
                // value, min and max each fall back to an empty string when null, so the proxy
                // cannot tell a missing bound from an empty one.
                eventHandlerWrapperProxy.ShowDateTimePrompt(title
                        ?: "", type, value
                        ?: "", min
                        ?: "", max
                        ?: "", requestId)
            }

            override fun onAuthPrompt(session: GeckoSession, title: String?, msg: String?, options: AuthOptions, callback: AuthCallback) {
                val requestId = getNextRequestId()
                authPromptCallbacks.append(requestId, callback)
                // Only title, msg and the checkbox message get the empty-string fallback.
                // options.uri, username and password are passed as they are.
                eventHandlerWrapperProxy.ShowAuthPrompt(title
                        ?: "", msg
                        ?: "", options.flags, options.uri, options.level, options.username, options.password, requestId, callback.hasCheckbox(), callback.checkboxMessage
                        ?: "", callback.checkboxValue)
            }

            /**
             * Returns a pending result at once. It is completed later on the main thread by
             * sendPopupRequestComplete or sendPopupRequestDismissed.
             */
            override fun onPopupRequest(session: GeckoSession, targetUri: String?): GeckoResult<AllowOrDeny> {
                val result = GeckoResult<AllowOrDeny>()
                val requestId = getNextRequestId()
                popupAllowmentPromises.append(requestId, result)
                eventHandlerWrapperProxy.ShowPopupRequest(targetUri ?: "", requestId)
                return result
            }
        }
    }

    /**
     * Commits text into the open field and then fires that field's editor action. Both steps are
     * skipped when no connection is open.
     */
    @Keep
    override fun sendTextAndCloseInput(text: String) {
        // The block is posted to the handler that textInput.getHandler returns, with a main-looper
        // Handler as the default, so the InputConnection calls run on that handler's thread.
        geckoSession.textInput.getHandler(Handler(context.mainLooper)).post {
            // A newCursorPosition of 1 puts the cursor just after the committed text.
            inputConnection?.commitText(text, 1)
            // This keeps the action field of imeOptions and drops the flag bits. For example,
            // IME_ACTION_GO combined with IME_FLAG_NO_EXTRACT_UI yields IME_ACTION_GO. editorInfo
            // is filled by onCreateInputConnection in restartInput.
            val action = editorInfo.imeOptions and EditorInfo.IME_MASK_ACTION
            inputConnection?.performEditorAction(action)
        }
    }

    private fun createTextInputDelegate(): GeckoSession.TextInputDelegate {
        return object : GeckoSession.TextInputDelegate {
            /**
             * Extracted text is not used by this bridge.
             */
            override fun updateExtractedText(session: GeckoSession, request: ExtractedTextRequest, text: ExtractedText) {
                // ignore
            }

            override fun updateCursorAnchorInfo(session: GeckoSession, info: CursorAnchorInfo) {
                // ignore
            }

            /**
             * Showing the keyboard is driven from restartInput instead.
             */
            override fun showSoftInput(session: GeckoSession) {
                // ignore
            }

            /**
             * Clearing the connection turns later sendTextAndCloseInput and updateSelection calls
             * into no-ops until the next restartInput with reason 0.
             */
            override fun hideSoftInput(session: GeckoSession) {
                eventHandlerWrapperProxy.HideKeyboard()
                inputConnection = null
            }

            override fun restartInput(session: GeckoSession, reason: Int) {
                // Only reason 0 opens a connection and shows the keyboard. Any other reason leaves
                // the current connection and keyboard state unchanged.
                if (reason == 0) {
                    // onCreateInputConnection fills editorInfo in place; sendTextAndCloseInput
                    // later masks it to get the action.
                    inputConnection = geckoSession.textInput.onCreateInputConnection(editorInfo)
                    eventHandlerWrapperProxy.ShowKeyboard()
                }
            }

            override fun updateSelection(session: GeckoSession, selStart: Int, selEnd: Int, compositionStart: Int, compositionEnd: Int) {
                // The proxy is told first, then the connection mirrors the same ranges.
                eventHandlerWrapperProxy.UpdateSelection(selStart, selEnd, compositionStart, compositionEnd)
                // Negative bounds mean there is no composition. For example, (-1, -1) skips the
                // composing region and goes straight to setSelection.
                if (compositionStart >= 0 && compositionEnd >= 0) {
                    inputConnection?.setComposingRegion(compositionStart, compositionEnd)
                }
                inputConnection?.setSelection(selStart, selEnd)
            }

            override fun notifyAutoFill(session: GeckoSession, notification: Int, virtualId: Int) {
                // ignore
            }
        }
    }

    /**
     * Passes media element additions and removals straight through to the proxy.
     */
    private fun createMediaDelegate(): GeckoSession.MediaDelegate {
        return object : GeckoSession.MediaDelegate {
            override fun onMediaAdd(session: GeckoSession, element: MediaElement) {
                eventHandlerWrapperProxy.OnMediaAdd(element)
            }

            override fun onMediaRemove(session: GeckoSession, element: MediaElement) {
                eventHandlerWrapperProxy.OnMediaRemove(element)
            }
        }
    }

    /**
     * Only title and fullscreen changes reach the proxy; every other content event is dropped.
     */
    private fun createContentDelegate(): GeckoSession.ContentDelegate {
        return object : GeckoSession.ContentDelegate {
            override fun onContextMenu(session: GeckoSession,
                                       screenX: Int, screenY: Int,
                                       element: ContextElement) {
                // ignore
            }

            override fun onTitleChange(session: GeckoSession, title: String?) {
                // A null title reaches the proxy as an empty string.
                eventHandlerWrapperProxy.SetPageTitle(title ?: "")
            }

            override fun onFocusRequest(session: GeckoSession) {
                // ignore
            }

            override fun onCloseRequest(session: GeckoSession) {
                // ignore
            }

            override fun onFullScreen(session: GeckoSession, fullScreen: Boolean) {
                eventHandlerWrapperProxy.SetFullscreen(fullScreen)
            }

            override fun onExternalResponse(session: GeckoSession, response: WebResponseInfo) {
                // ignore
            }

            override fun onCrash(session: GeckoSession) {
                // ignore
            }

            override fun onFirstComposite(session: GeckoSession) {
                // ignore
            }
        }
    }


    /**
     * onProgressChange is the only forwarded event that carries sessionId.
     */
    private fun createProgressDelegate(): GeckoSession.ProgressDelegate {
        return object : GeckoSession.ProgressDelegate {
            override fun onPageStart(session: GeckoSession, url: String) {
                eventHandlerWrapperProxy.OnPageStart(url)
            }

            override fun onPageStop(session: GeckoSession, success: Boolean) {
                eventHandlerWrapperProxy.OnPageStop(success)
            }

            override fun onProgressChange(session: GeckoSession, progress: Int) {
                eventHandlerWrapperProxy.OnProgressChange(sessionId, progress)
            }

            override fun onSecurityChange(session: GeckoSession, securityInfo: ProgressDelegate.SecurityInformation) {
                // The proxy takes an insecure flag, so isSecure is inverted: a secure page sends
                // false.
                eventHandlerWrapperProxy.SetInsecureConnection(!securityInfo.isSecure)
            }
        }
    }

    private fun createNavigationDelegate(): GeckoSession.NavigationDelegate {
        return object : GeckoSession.NavigationDelegate {
            override fun onLocationChange(session: GeckoSession, url: String?) {
                // A null url reaches the proxy as an empty string.
                eventHandlerWrapperProxy.OnLocationChange(url ?: "")
            }

            override fun onCanGoBack(session: GeckoSession, canGoBack: Boolean) {
                eventHandlerWrapperProxy.SetCanGoBack(canGoBack)
            }

            override fun onCanGoForward(session: GeckoSession, canGoForward: Boolean) {
                eventHandlerWrapperProxy.SetCanGoForward(canGoForward)
            }

            /**
             * The proxy decides synchronously, and its Boolean is wrapped in an already-completed
             * GeckoResult. A null triggerUri becomes empty; uri, target and isRedirect pass
             * through unchanged.
             */
            override fun onLoadRequest(session: GeckoSession, request: LoadRequest): GeckoResult<AllowOrDeny?>? {
                val allow = eventHandlerWrapperProxy.OnLoadRequest(request.uri, request.triggerUri
                        ?: "", request.target, request.isRedirect)
                return GeckoResult.fromValue(if (allow) AllowOrDeny.ALLOW else AllowOrDeny.DENY)
            }

            /**
             * Returns null, so no error page content is supplied from here.
             */
            override fun onLoadError(session: GeckoSession, uri: String?, error: WebRequestError): GeckoResult<String?>? {
                return null
            }

            /**
             * Returns null; no new session is created here.
             */
            override fun onNewSession(session: GeckoSession, uri: String): GeckoResult<GeckoSession?>? {
                return null
            }
        }
    }
}
