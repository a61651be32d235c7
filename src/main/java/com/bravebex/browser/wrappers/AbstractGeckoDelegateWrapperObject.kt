/*
 * Declares how answers to page prompts are sent back, in pairs per prompt kind: popup, alert,
 * text, auth, button, color, choice, date-time and file. A Dismissed method takes only the request
 * id, and a Complete method also carries the answer. The request id ties each reply to the prompt
 * it answers. Alert has only a Dismissed form, and sendTextAndCloseInput stands outside the
 * pattern.
 */
package com.bravebex.browser.wrappers

import androidx.annotation.Keep

abstract class AbstractGeckoDelegateWrapperObject {
    @Keep
    abstract fun sendPopupRequestDismissed(requestId: Int)
    @Keep
    abstract fun sendPopupRequestComplete(requestId: Int, popupAllowed: Boolean)
    @Keep
    abstract fun sendAlertPromptDismissed(requestId: Int)
    @Keep
    abstract fun sendTextPromptDismissed(requestId: Int)
    @Keep
    abstract fun sendTextPromptComplete(requestId: Int, text: String)
    @Keep
    abstract fun sendAuthPromptDismissed(requestId: Int)
    /**
     * Password-only form of the auth reply; sendAuthPromptComplete also sends a user name.
     */
    @Keep
    abstract fun sendAuthPromptCompletePassOnly(requestId: Int, password: String)
    @Keep
    abstract fun sendAuthPromptComplete(requestId: Int, userName: String, password: String)
    @Keep
    abstract fun sendButtonPromptDismissed(requestId: Int)
    @Keep
    abstract fun sendButtonPromptComplete(requestId: Int, buttonId: Int)
    @Keep
    abstract fun sendColorPromptDismissed(requestId: Int)
    @Keep
    abstract fun sendColorPromptComplete(requestId: Int, color: String)
    @Keep
    abstract fun sendChoicePromptDismissed(requestId: Int)
    @Keep
    abstract fun sendChoicePromptComplete(requestId: Int, choiceId: String)
    /**
     * Sends several choice ids in one reply, where sendChoicePromptComplete sends a single id.
     */
    @Keep
    abstract fun sendChoicePromptCompleteManyChoices(requestId: Int, choiceIds: Array<String>)
    @Keep
    abstract fun sendDateTimePromptDismissed(requestId: Int)
    @Keep
    abstract fun sendDateTimePromptComplete(requestId: Int, dateTime: String)
    @Keep
    abstract fun sendFilePromptDismissed(requestId: Int)
    @Keep
    abstract fun sendFilePromptComplete(requestId: Int, url: String)
    /**
     * Unlike the other members, this takes no request id, so it is not tied to a particular
     * prompt.
     */
    @Keep
    abstract fun sendTextAndCloseInput(text: String)
}
