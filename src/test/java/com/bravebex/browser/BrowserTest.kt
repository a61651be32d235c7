/*
 * Tests the browser plug-in with Recorder proxies for Unity's listeners and with the shadowed
 * engine calls. The session test creates, switches and kills sessions and feeds input to them. The
 * prompt test answers each GeckoView prompt through GeckoDelegateWrapperObject and checks page,
 * media and keyboard events. The last test checks that a blob URL lookup is queued until the
 * profile is ready. Calls towards Unity land in unity, calls into the engine land in the global
 * engine, and after() isolates what one action added to either list.
 */
package com.bravebex.browser

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo

import com.bravebex.Device
import com.bravebex.Recorder
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.browser.wrappers.BrowserWrapperObject
import com.bravebex.browser.wrappers.GeckoDelegateWrapperObject
import com.bravebex.browser.wrappers.IBrowserLifecycleWrapperProxy
import com.bravebex.browser.wrappers.IGeckoEventHandlerWrapperProxy
import com.bravebex.browser.wrappers.IGeckoSessionListenerWrapperProxy
import com.bravebex.engine
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy
import com.bravebex.field

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.gecko.GeckoThread
import org.mozilla.geckoview.AllowOrDeny
import org.mozilla.geckoview.FileFromBlobResolver
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoSession.PromptDelegate
import org.mozilla.geckoview.GeckoSessionSettings
import org.mozilla.geckoview.MediaElement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class BrowserTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts with an empty unity
     * list; engine, being global, does not.
     */
    private val unity = Recorder()
    /**
     * Refuses any URL that contains "blocked" and allows the rest. For other calls null goes back,
     * which Recorder.proxy turns into false for boolean methods.
     */
    private val events = unity.proxy<IGeckoEventHandlerWrapperProxy> { name, args ->
        if (name == "OnLoadRequest") !(args[0] as String).contains("blocked") else null
    }

    @Before
    fun start() {
        Device.launch()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Takes the list size, runs the action, drains the main looper and returns only the entries
     * added since: with 5 records before and 8 after, it returns the last 3. record must give a
     * fresh snapshot each time, which is why callers pass calls.toList() rather than the live
     * list.
     */
    private fun <T> after(run: () -> Unit, record: () -> List<T>): List<T> {
        val before = record().size
        run()
        idle()
        return record().drop(before)
    }

    @Test
    fun sessionsStartSwitchAndDie() {
        val pool = ExternalTexturesPoolWrapperObject()
        val browser = BrowserWrapperObject()
        browser.initConfiguration(1280, 720, "", "browser", events, unity.proxy<IGeckoSessionListenerWrapperProxy>(),
            unity.proxy<IBrowserLifecycleWrapperProxy>(), pool, unity.proxy<ITextureIdListenerWrapperProxy>())
        assertTrue(unity.named("onBrowserReady").isEmpty())
        pool.render()
        idle()
        assertEquals(1, unity.named("onBrowserReady").size)

        val pageEvents = after({ browser.startNewSessionAsync(1, "https://a.example/") }) { unity.calls.toList() }
        // Opening a session reports, in this order, the new active id, the load request (which the
        // proxy allows), the location and both history flags.
        assertEquals(listOf(
            "OnActiveSessionIdChanged" to listOf(1),
            "OnLoadRequest" to listOf("https://a.example/", "", 1, false),
            "OnLocationChange" to listOf("https://a.example/"),
            "SetCanGoBack" to listOf(false),
            "SetCanGoForward" to listOf(false)), pageEvents)
        val first = browser.field("activeBrowserSession") as BrowserSession
        val firstBridge = browser.getDelegateBridge()

        browser.startNewSessionAsync(2, "https://b.example/")
        browser.loadUrl("https://c.example/")
        idle()
        // Opening session 2 puts session 1 to sleep and gives the browser a new delegate bridge.
        assertFalse(first.field("awaken") as Boolean)
        assertTrue(browser.getDelegateBridge() !== firstBridge)
        // Session 2 went to b and then to c, so back lands on b, and forward makes going back
        // possible again.
        assertEquals(listOf("https://b.example/"), after({ browser.back() }) { unity.named("OnLocationChange") }.flatten())
        assertEquals(listOf(listOf(true)), after({ browser.forward() }) { unity.named("SetCanGoBack") })
        // The events proxy refuses this load, so no location change follows.
        assertTrue(after({ browser.loadUrl("https://blocked.example/") }) { unity.named("OnLocationChange") }.isEmpty())

        // An unknown id changes nothing. Switching back to 1 wakes that session and restores its
        // own bridge, so bridges are kept per session.
        assertTrue(after({ browser.setActiveSessionId(99) }) { unity.named("OnActiveSessionIdChanged") }.isEmpty())
        assertEquals(listOf(listOf(1)), after({ browser.setActiveSessionId(1) }) { unity.named("OnActiveSessionIdChanged") })
        assertTrue(first.field("awaken") as Boolean)
        assertTrue(browser.getDelegateBridge() === firstBridge)
        assertEquals(listOf(listOf(2)), after({ browser.killSession(2) }) { unity.named("OnSessionKilled") })

        val input = browser.getInputInteraction()
        val sent = after({
            input.sendTouchDownEvent(10f, 20f)
            input.sendMoveEvent(10f, 30f, true)
            input.sendScrollEvent(0f, -3f)
        }) { engine.calls.toList() }
        // Identity check: every event went to the pan-zoom controller of the active session 1.
        assertTrue(sent.all { it.second[0] === first.session.panZoomController })
        val events = sent.map { it.second[1] as MotionEvent }
        // The three input calls give four engine records: a hover exit comes before the touch
        // down.
        assertEquals(listOf(MotionEvent.ACTION_HOVER_EXIT, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_SCROLL),
            events.map { it.action })
        // The drag goes the way of the touch that started it.
        assertEquals(listOf("onMotionEvent", "onTouchEvent", "onTouchEvent", "onMotionEvent"), sent.map { it.first })
        // Coordinates pass through as given: y is 20 and then 30, and the scroll's -3 lands on the
        // vertical axis.
        assertEquals(listOf(20f, 30f), listOf(events[1].y, events[2].y))
        assertEquals(-3f, events[3].getAxisValue(MotionEvent.AXIS_VSCROLL))
        // Once the active session is killed, input and calls reach no session.
        browser.killSession(1)
        assertTrue(after({ input.sendTouchUpEvent(10f, 20f) }) { engine.calls.toList() }.isEmpty())
        // With no session left, the active id reads -1 and there is no delegate bridge.
        assertEquals(listOf(-1, null), listOf(browser.getActiveSessionId(), browser.getDelegateBridge()))
    }

    /** The engine's prompt callbacks, keeping the answer. */
    class Answer : PromptDelegate.ButtonCallback, PromptDelegate.TextCallback, PromptDelegate.AuthCallback,
        PromptDelegate.ChoiceCallback, PromptDelegate.FileCallback {
        var answer: Any? = null
        override fun dismiss() { answer = "dismissed" }
        override fun hasCheckbox() = true
        override val checkboxMessage: String? = null
        override val checkboxValue = true
        override fun confirm(button: Int) { answer = button }
        override fun confirm(text: String) { answer = text }
        override fun confirm(username: String, password: String) { answer = "$username:$password" }
        override fun confirm(ids: Array<String>) { answer = ids.toList() }
        override fun confirm(context: Context, uri: Uri) { answer = uri }
    }

    @Test
    fun promptsAndPageEventsReachUnity() {
        val session = GeckoSession(GeckoSessionSettings.Builder().build())
        session.textInput.setView(android.widget.FrameLayout(ApplicationConfiguration.currentActivity))
        // 7 is the id the bridge sends with page events, as OnProgressChange [7, 40] below shows.
        val bridge = GeckoDelegateWrapperObject(ApplicationConfiguration.currentActivity, session, events, 7)
        val prompts = session.promptDelegate!!

        val ids = mutableListOf<Int>()
        // Shows one prompt with a fresh Answer and takes the prompt id as the last Int argument of
        // the newest Unity call. It then replies through the bridge with that id, drains the main
        // looper and returns what the callback received. This relies on the prompt's Unity call
        // being the latest record.
        fun prompt(show: PromptDelegate.(Answer) -> Unit, reply: (Int) -> Unit): Any? {
            val answer = Answer()
            prompts.show(answer)
            ids.add(unity.calls.last().second.last { it is Int } as Int)
            reply(ids.last())
            idle()
            return answer.answer
        }
        assertEquals("dismissed", prompt({ onAlert(session, null, "m", it) }) { bridge.sendAlertPromptDismissed(it) })
        assertEquals(listOf("", "m", 1, true, "", true), unity.named("ShowAlertPrompt").single())
        assertEquals(2, prompt({ onButtonPrompt(session, "t", "m", arrayOf("a", "b"), it) }) { bridge.sendButtonPromptComplete(it, 2) })
        assertEquals("x", prompt({ onTextPrompt(session, "t", "m", "v", it) }) { bridge.sendTextPromptComplete(it, "x") })
        assertEquals("u:p", prompt({ onAuthPrompt(session, "t", "m", PromptDelegate.AuthOptions(0, "https://a/", 0, "", ""), it) }) {
            bridge.sendAuthPromptComplete(it, "u", "p") })
        // The password-only reply lands in the single-string confirm, so the answer is just "p",
        // while full credentials above arrive joined as "u:p".
        assertEquals("p", prompt({ onAuthPrompt(session, "t", "m", PromptDelegate.AuthOptions(0, "https://a/", 0, "", ""), it) }) {
            bridge.sendAuthPromptCompletePassOnly(it, "p") })
        assertEquals(listOf("1", "2"), prompt({ onChoicePrompt(session, "t", "m", 2, arrayOf(PromptDelegate.Choice("1", "one")), it) }) {
            bridge.sendChoicePromptCompleteManyChoices(it, arrayOf("1", "2")) })
        assertEquals("#ff0000", prompt({ onColorPrompt(session, "t", "#000000", it) }) { bridge.sendColorPromptComplete(it, "#ff0000") })
        assertEquals("2026-12-17", prompt({ onDateTimePrompt(session, "t", 1, null, null, null, it) }) {
            bridge.sendDateTimePromptComplete(it, "2026-12-17") })
        assertEquals(Uri.parse("file:///sdcard/a.png"), prompt({ onFilePrompt(session, "t", 1, null, it) }) {
            bridge.sendFilePromptComplete(it, "file:///sdcard/a.png") })
        assertEquals("dismissed", prompt({ onFilePrompt(session, "t", 1, null, it) }) { bridge.sendFilePromptComplete(it, "") })
        // Every answered prompt freed its id, so the same id came back each time.
        assertEquals(listOf(1), ids.distinct())

        // The earlier prompts freed id 1, so this popup takes 1, the unanswered alert below takes
        // 2 and the second popup takes 3. The second popup's null URL reaches Unity as an empty
        // string.
        val open = prompts.onPopupRequest(session, "https://popup.example/")
        val held = Answer().also { prompts.onAlert(session, "t", "m", it) }
        val denied = prompts.onPopupRequest(session, null)
        assertEquals(listOf(listOf("https://popup.example/", 1), listOf("", 3)), unity.named("ShowPopupRequest"))
        bridge.sendPopupRequestComplete(1, true)
        bridge.sendPopupRequestDismissed(3)
        idle()
        // Completing popup 1 allows it and dismissing popup 3 denies it, while the alert still
        // holding id 2 gets no answer.
        assertEquals(listOf(AllowOrDeny.ALLOW, AllowOrDeny.DENY), listOf(open, denied).map(::valueOf))
        assertEquals(null, held.answer)

        session.progressDelegate!!.run {
            onPageStart(session, "https://a.example/")
            onProgressChange(session, 40)
            onPageStop(session, true)
            onSecurityChange(session, GeckoSession.ProgressDelegate.SecurityInformation(false))
        }
        session.contentDelegate!!.onTitleChange(session, "Title")
        session.contentDelegate!!.onFullScreen(session, true)
        session.mediaDelegate!!.onMediaAdd(session, MediaElement())
        // takeLast(7) checks that the seven newest Unity calls are these, in the order the
        // delegate calls were made.
        assertEquals(listOf("OnPageStart", "OnProgressChange", "OnPageStop", "SetInsecureConnection", "SetPageTitle", "SetFullscreen",
            "OnMediaAdd"), unity.calls.takeLast(7).map { it.first })
        assertEquals(listOf(listOf(7, 40)), unity.named("OnProgressChange"))
        // The insecure flag is the opposite of the secure value passed in, so false becomes true.
        assertEquals(listOf(listOf(true)), unity.named("SetInsecureConnection"))

        // The action is combined with a flag. After the text is sent, the recorded editor action
        // is IME_ACTION_GO alone, without the flag bits.
        session.textInput.imeOptions = EditorInfo.IME_ACTION_GO or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        session.textInput.delegate!!.restartInput(session, 0)
        assertEquals(1, unity.named("ShowKeyboard").size)
        bridge.sendTextAndCloseInput("hello")
        idle()
        assertEquals("hello", session.textInput.text.toString())
        assertEquals(listOf(EditorInfo.IME_ACTION_GO), engine.named("performEditorAction").last())
    }

    /**
     * Reads a GeckoResult without waiting: the value stays null unless the accept callback has run
     * before accept returns.
     */
    private fun valueOf(result: GeckoResult<AllowOrDeny>): AllowOrDeny? {
        var value: AllowOrDeny? = null
        result.accept { value = it }
        return value
    }

    @Test
    fun blobUrlsWaitForTheProfile() {
        // The lookup is queued until PROFILE_READY. After the state and the method name, the
        // record lists each argument type followed by its value, ending with the same GeckoResult
        // instance the call returned.
        val result = FileFromBlobResolver().getFileUrlFromBlob("blob:https://a.example/1")
        assertEquals(listOf(GeckoThread.State.PROFILE_READY, "nativeGetFileUrlFromBlob", String::class.java, "blob:https://a.example/1",
            GeckoResult::class.java, result), engine.named("queueNativeCallUntil").last())
    }
}
