/*
 * Turns screen coordinates into touchscreen MotionEvents with a single pointer and hands them to
 * the pan-zoom controller of the current BrowserSession's GeckoSession. Each send method runs its
 * work on the UI thread. There it writes the shared pointerCoords, builds an event with
 * generateEvent, dispatches it and recycles it. sendTouchDownEvent sets downTime, and every event
 * after it carries that value until the next down, so calls are meant to run in the order down,
 * moves, up. Down sends a hover exit before the touch, and up sends a hover enter after it, so the
 * pointer switches between hovering and touching.
 */
package com.bravebex.browser.wrappers

import android.content.Context
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import androidx.annotation.Keep
import com.bravebex.browser.BrowserSession
import org.jetbrains.anko.runOnUiThread

class GeckoInputInteractionWrapperObject(private val context: Context,
                                         private val deviceId: Int = 0) : AbstractGeckoInputInteractionWrapperObject() {

    /**
     * Null until setBrowserSession is called. While it is null, events are still built and
     * recycled, but the ?. chain skips dispatch.
     */
    private var browserSession: BrowserSession? = null
    /**
     * Only sendTouchDownEvent sets this. Hover events sent before the first down carry a downTime
     * of 0.
     */
    private var downTime: Long = 0L
    /**
     * There is one pointer, id 0, and every event reuses it. This matches the pointerCount of 1
     * passed in generateEvent.
     */
    private val pointerProperties = Array(1) { MotionEvent.PointerProperties().apply {
        id = 0
        toolType = MotionEvent.TOOL_TYPE_FINGER
    } }

    /**
     * All send methods change this shared state, so x, y, pressure and the scroll axes persist
     * between calls. For example, pressure stays 1 from a down until the next up sets it to 0.
     */
    private val pointerCoords = Array(1) { MotionEvent.PointerCoords().apply {
        toolMajor = 2f
        toolMinor = 2f
        touchMajor = 2f
        touchMinor = 2f
    } }

    @Keep
    override fun setBrowserSession(browserSession: BrowserSession?) {
        this.browserSession = browserSession
    }

    /**
     * Builds a pooled event from the current pointerCoords, with eventTime set to now and source
     * set to the pointer class and touchscreen. The caller must recycle it after dispatch.
     */
    private fun generateEvent(action: Int): MotionEvent {
        return MotionEvent.obtain(
            downTime,
            SystemClock.uptimeMillis(),
            action,
            1,
            pointerProperties,
            pointerCoords,
            0,
            0,
            0f,
            0f,
            deviceId,
            0,
            InputDevice.SOURCE_CLASS_POINTER or InputDevice.SOURCE_TOUCHSCREEN,
            0
        )
    }

    @Keep
    override fun sendHoverEnterEvent(x: Float, y: Float) {
        // The pointer arrays and downTime are only read or changed inside these UI-thread blocks.
        context.runOnUiThread {
            pointerCoords[0].x = x
            pointerCoords[0].y = y
            val event = generateEvent(MotionEvent.ACTION_HOVER_ENTER)
            browserSession?.session?.panZoomController?.onMotionEvent(event)
            event.recycle()
        }
    }

    @Keep
    override fun sendMoveEvent(x: Float, y: Float, isDown: Boolean) {
        context.runOnUiThread {
            pointerCoords[0].x = x
            pointerCoords[0].y = y
            // isDown picks a drag (ACTION_MOVE), which goes through onTouchEvent like the touch that
            // started it, or a hover move, which goes through onMotionEvent.
            val event = generateEvent(if (isDown) {
                MotionEvent.ACTION_MOVE
            } else {
                MotionEvent.ACTION_HOVER_MOVE
            })
            val controller = browserSession?.session?.panZoomController
            if (isDown) controller?.onTouchEvent(event) else controller?.onMotionEvent(event)
            event.recycle()
        }
    }

    @Keep
    override fun sendHoverExitEvent(x: Float, y: Float) {
        context.runOnUiThread {
            pointerCoords[0].x = x
            pointerCoords[0].y = y
            val event = generateEvent(MotionEvent.ACTION_HOVER_EXIT)
            browserSession?.session?.panZoomController?.onMotionEvent(event)
            event.recycle()
        }
    }

    @Keep
    override fun sendTouchDownEvent(x: Float, y: Float) {
        context.runOnUiThread {
            // downTime is set before either event is built, so the hover exit and the down share
            // the same downTime.
            downTime = SystemClock.uptimeMillis()
            pointerCoords[0].x = x
            pointerCoords[0].y = y
            pointerCoords[0].pressure = 1f

            // The controller is told the pointer left hover before it receives the touch.
            val hoverExitEvent = generateEvent(MotionEvent.ACTION_HOVER_EXIT)
            browserSession?.session?.panZoomController?.onMotionEvent(hoverExitEvent)
            hoverExitEvent.recycle()

            val event = generateEvent(MotionEvent.ACTION_DOWN)
            browserSession?.session?.panZoomController?.onTouchEvent(event)
            event.recycle()
        }
    }

    @Keep
    override fun sendTouchUpEvent(x: Float, y: Float) {
        context.runOnUiThread {
            pointerCoords[0].x = x
            pointerCoords[0].y = y
            // Clears the pressure that the down set to 1, so later hover events carry 0.
            pointerCoords[0].pressure = 0f
            val event = generateEvent(MotionEvent.ACTION_UP)
            browserSession?.session?.panZoomController?.onTouchEvent(event)
            event.recycle()

            // After release, hovering resumes at the release point.
            val hoverEnterEvent = generateEvent(MotionEvent.ACTION_HOVER_ENTER)
            browserSession?.session?.panZoomController?.onMotionEvent(hoverEnterEvent)
            hoverEnterEvent.recycle()
        }
    }

    @Keep
    override fun sendScrollEvent(scrollX: Float, scrollY: Float) {
        context.runOnUiThread {
            // These scroll values apply only to this event.
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_HSCROLL, scrollX)
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, scrollY)

            val event = generateEvent(MotionEvent.ACTION_SCROLL)
            browserSession?.session?.panZoomController?.onMotionEvent(event)
            event.recycle()

            // Reset to 0 so that later hover and touch events built from the same coords carry no
            // scroll.
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_HSCROLL, 0f)
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, 0f)
        }
    }
}
