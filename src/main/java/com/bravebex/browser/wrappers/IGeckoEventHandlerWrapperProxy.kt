/*
 * Declares the callbacks an implementer receives for GeckoView page events. These cover URL,
 * title, load start and stop, progress, fullscreen and navigation state, prompts, keyboard and
 * selection changes, media elements, insecure connections and popups. @Keep on each method keeps
 * it through code shrinking, so callers that look it up by name still find it.
 */
package com.bravebex.browser.wrappers

import androidx.annotation.Keep
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.MediaElement

interface IGeckoEventHandlerWrapperProxy {

    @Keep
    fun OnLocationChange(url: String)
    @Keep
    fun SetPageTitle(title: String)
    @Keep
    fun OnPageStart(url: String)
    @Keep
    fun OnPageStop(isSuccessful: Boolean)
    /**
     * This is the only method here that returns a value: a Boolean handed back to whoever invokes
     * it.
     */
    @Keep
    fun OnLoadRequest(uri: String, triggerUri: String, target: Int, redirect: Boolean): Boolean
    @Keep
    fun OnTrackerBlocked(uri: String, categories: Int)
    @Keep
    fun OnProgressChange(sessionId: Int, progressPercent: Int)
    @Keep
    fun SetFullscreen(isFullScreen: Boolean)
    @Keep
    fun SetCanGoBack(canGoBack: Boolean)
    @Keep
    fun SetCanGoForward(canGoForward: Boolean)
    /**
     * Each Show...Prompt method carries a requestId. The button, text, alert and auth prompts also
     * pass optional checkbox text and a starting checkbox value, while the choice, color,
     * date-time and file prompts do not.
     */
    @Keep
    fun ShowButtonPrompt(title: String, message: String, buttons: Array<out String>, requestId: Int, hasCheckbox: Boolean, checkBoxMessage: String, checkBoxValue: Boolean)
    @Keep
    fun ShowTextPrompt(title: String, message: String, value: String, requestId: Int, hasCheckbox: Boolean, checkBoxMessage: String, checkBoxValue: Boolean)
    @Keep
    fun ShowAlertPrompt(title: String, message: String, requestId: Int, hasCheckbox: Boolean, checkBoxMessage: String, checkBoxValue: Boolean)
    @Keep
    fun ShowAuthPrompt(title: String, message: String, flags: Int, url: String, level: Int, userName: String, password: String, requestId: Int, hasCheckbox: Boolean, checkBoxMessage: String, checkBoxValue: Boolean)
    @Keep
    fun ShowChoicePrompt(title: String, message: String, type: Int, choices: Array<out GeckoSession.PromptDelegate.Choice>, requestId: Int)
    @Keep
    fun ShowColorPrompt(title: String, value: String, requestId: Int)
    @Keep
    fun ShowDateTimePrompt(title: String, type: Int, value: String, min: String, max: String, requestId: Int)
    @Keep
    fun ShowFilePrompt(title: String, type: Int, mimeTypes: Array<out String>, requestId: Int)
    @Keep
    fun ShowKeyboard()
    @Keep
    fun HideKeyboard()
    /**
     * Both the selection and the composition are given as start and end integer bounds.
     */
    @Keep
    fun UpdateSelection(selectionStart: Int, selectionEnd: Int, compositionStart: Int, compositionEnd: Int)
    @Keep
    fun OnMediaAdd(element: MediaElement)
    @Keep
    fun OnMediaRemove(element: MediaElement)
    @Keep
    fun SetInsecureConnection(isInsecure: Boolean)
    @Keep
    fun ShowPopupRequest(targetUrl: String, requestId: Int)
}
