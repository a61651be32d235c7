/*
 * Android UI and small utility helpers: full-screen window flags, null-tolerant visibility
 * toggles, a fading visibility change, points on a view, a hint icon and text size for SearchView,
 * bounds-checked substrings, stream reading, and endless looping of an AnimatorSet.
 * setAnimatedVisible and setTextOrHide both hide through setVisible, so hidden views end up GONE
 * rather than INVISIBLE. The only state kept is inside the listener that repeatInfinite attaches,
 * which owns its own handler and cancel flag.
 */
package com.bravebex.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.graphics.PointF
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import java.io.IOException
import java.io.InputStream

fun Window.setFullscreen() {
    // Assigning systemUiVisibility replaces any UI flags set earlier rather than adding to them.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
    setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
}

/**
 * Does nothing for a null receiver. Hiding uses INVISIBLE, so the view keeps its layout space.
 */
fun View?.setInvisible(isInvisible: Boolean) {
    this ?: return
    visibility = if (isInvisible) {
        View.INVISIBLE
    } else {
        View.VISIBLE
    }
}

/**
 * Unlike setInvisible, hiding uses GONE, so the view gives up its space. Does nothing for a null
 * receiver.
 */
fun View?.setVisible(isVisible: Boolean) {
    this ?: return
    visibility = if (isVisible) {
        View.VISIBLE
    } else {
        View.GONE
    }
}

/**
 * Only VISIBLE counts. INVISIBLE, GONE and a null receiver all return false.
 */
fun View?.isVisible(): Boolean =
        this != null && View.VISIBLE == visibility

fun View.setAnimatedVisible(isVisible: Boolean, fromStart: Boolean = false, duration: Long = 200) {
    val endAlpha: Float = if (isVisible) 1.0f else 0.0f

    // Returns at once, without touching alpha, when the state already matches. An INVISIBLE view
    // asked to hide therefore counts as already hidden.
    if (this.isVisible() == isVisible) {
        return
    }

    // Without fromStart, a GONE view that is being shown fades while still GONE, then pops in only
    // when the fade ends.
    if (fromStart) {
        alpha = if (isVisible) 0.0f else 1.0f
        setVisible(true)
    }

    animate()?.run {
        alpha(endAlpha)
        setDuration(duration)
        // Visibility is applied after the fade, so a view that is being hidden stays visible while
        // it fades out.
        withEndAction {
            setVisible(isVisible)
            alpha = endAlpha
        }
        start()
    }
}

/**
 * Integer division of width and height: a width of 5 adds 2 to x.
 */
fun View.centerCoords() = PointF(
        x + width / 2,
        y + height / 2
)

fun View.bottomCoords() = PointF(
        x + width / 2,
        y + height
)

fun SearchView.setSearchHintIcon(@DrawableRes iconRes: Int) {
    val searchEditText = (findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text))
    // toInt truncates: a 40px text size gives a 50px square icon.
    val textSize = (searchEditText.textSize * 1.25).toInt()

    val searchIcon = ContextCompat.getDrawable(context, iconRes)
    searchIcon?.setBounds(0, 0, textSize, textSize)

    val imageSpan = ImageSpan(searchIcon)

    val ss = SpannableStringBuilder("   ")
    // The span covers only the middle of the three spaces, which leaves a space on each side of
    // the icon before the old hint.
    ss.setSpan(imageSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    ss.append(queryHint)

    queryHint = ss
}

fun SearchView.setSearchTextSize(textSize: Float) {
    val searchEditText = (findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text))
    searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
}

/**
 * Builds the same hint as setSearchHintIcon, but the icon is sized from iconSize rather than from
 * the text. Both sizes are in pixels.
 */
fun SearchView.setSearchTextSizeAndHintIcon(textSize: Float, iconSize: Float, @DrawableRes iconRes: Int) {
    val searchEditText = (findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text))
    searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

    val searchIcon = ContextCompat.getDrawable(context, iconRes)
    searchIcon?.setBounds(0, 0, iconSize.toInt(), iconSize.toInt())

    val imageSpan = ImageSpan(searchIcon)

    val ss = SpannableStringBuilder("   ")
    ss.setSpan(imageSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    ss.append(queryHint)

    queryHint = ss
}

infix fun TextView.setTextOrHide(text: String?) {
    // Null or empty text hides the view and leaves the old text in place.
    if (text.isNullOrEmpty()) {
        setVisible(false)
        return
    }

    setVisible(true)
    this.text = text
}

fun String.safetySubstring(range: IntRange): String {
    // range.last must be below the length. For "abc", the range 1..2 gives "bc", while 1..3
    // returns the whole "abc" unchanged.
    return if (this.isNotEmpty() && !range.isEmpty() && this.length > range.last) {
        return this.substring(range)
    } else {
        this
    }
}

fun String.safetySubstring(start: Int, end: Int): String {
    // end is exclusive. For "abcd", (1, 3) gives "bc", while (2, 2) returns "abcd" unchanged.
    return if (this.isNotEmpty() && start >= 0 && end > start && this.length >= end) {
        return this.substring(start, end)
    } else {
        this
    }
}

fun InputStream.safetyRead(): String? {
    return try {
        // use closes the reader, and with it the stream, even when reading fails.
        this.bufferedReader().use { it.readText() }
    } catch (ignore: IOException) {
        return null
    }
}

fun PointF.delta(other: PointF) = PointF(x - other.x, y - other.y)

/**
 * After each normal end, the restart is posted to a handler, so start() runs after the end
 * callbacks have finished rather than inside them.
 */
fun AnimatorSet.repeatInfinite() {
    this.addListener(object : AnimatorListenerAdapter() {

        val repeatAnimationTask = Runnable {
            this@repeatInfinite.start()
        }

        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one.
        val handler = Handler()

        var isCanceled = false

        // cancel() also triggers onAnimationEnd, and the flag stops that end from posting a
        // restart.
        override fun onAnimationCancel(animation: Animator?) {
            isCanceled = true
            handler.removeCallbacks(repeatAnimationTask)

            super.onAnimationCancel(animation)
        }

        override fun onAnimationEnd(animation: Animator?) {
            if (!isCanceled) {
                handler.post(repeatAnimationTask)
            }
            // Cleared once the cancelled run has ended, so a later start() repeats again.
            isCanceled = false

            super.onAnimationEnd(animation)
        }
    })
}
