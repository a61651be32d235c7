/*
 * Checks small helpers shared by the launcher. It stores typed properties on the Context, reads
 * meta tags, assets and strings, and substrings and stream reads that don't throw. It covers
 * visibility helpers for Views, some animated, an AnimatorSet that repeats forever, and a search
 * hint icon. It tests the safe, cast and JSON list helpers, and a CommentModel round trip through
 * a Parcel. View and animation checks advance the main looper's clock to let animators finish.
 */
package com.bravebex.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf

import com.bravebex.Device
import com.bravebex.framework.cast
import com.bravebex.framework.safe
import com.bravebex.framework.toList
import com.bravebex.networking.model.CommentModel
import com.bravebex.networking.model.ProfileItem

import `in`.bravebex.launcher.checkMetaTag
import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.getStringOrEmpty
import `in`.bravebex.launcher.readFromAssets
import `in`.bravebex.launcher.setProperty

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.time.Duration

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class HelpersTest {

    @Test
    fun contextExtensions() {
        val context = Device.start()
        // Each value keeps its type. A read whose default has another type, or whose key is
        // missing, returns the default: "i" read with "none" gives "none".
        context.setProperty("s", "text")
        context.setProperty("i", 7)
        context.setProperty("l", 8L)
        context.setProperty("f", 0.5f)
        assertEquals(listOf("text", 7, 8L, 0.5f),
            listOf(context.getProperty("s", ""), context.getProperty("i", 0), context.getProperty("l", 0L), context.getProperty("f", 0f)))
        assertEquals(listOf("none", 1), listOf(context.getProperty("i", "none"), context.getProperty("missing", 1)))

        // Missing meta-data reads as an empty string.
        assertEquals("", context.checkMetaTag("channel"))
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData =
            bundleOf("channel" to "store")
        assertEquals("store", context.checkMetaTag("channel"))

        try {
            // A missing asset must throw IOException; reaching the next line fails the test.
            context.readFromAssets("missing.txt")
            throw AssertionError("read a missing asset")
        } catch (expected: IOException) {
        }
        // Resource id 0 gives an empty string instead of throwing.
        assertEquals(listOf("OK", ""), listOf(context.getStringOrEmpty(R.string.base_ok_title), context.getStringOrEmpty(0)))
    }

    @Test
    fun kotlinExtensions() {
        // Ranges are inclusive and start/end pairs exclusive: 1..3 gives "ell" and (1, 3) gives
        // "el". Ranges that run past the end (2..9) or are reversed (3, 1) return the string
        // unchanged.
        assertEquals(listOf("ell", "hello", "el", "llo", "hello"), listOf("hello".safetySubstring(1..3), "hello".safetySubstring(2..9),
            "hello".safetySubstring(1, 3), "hello".safetySubstring(2, 5), "hello".safetySubstring(3, 1)))
        assertEquals("data", ByteArrayInputStream("data".toByteArray()).safetyRead())
        val failing = object : InputStream() {
            override fun read(): Int = throw IOException()
        }
        // A stream whose read throws yields null.
        assertEquals(null, failing.safetyRead())

        val activity = Device.launch().get()
        val view = View(activity)
        // setInvisible(true) gives INVISIBLE, not GONE; hiding with animation below ends in GONE.
        view.setInvisible(true)
        assertEquals(View.INVISIBLE, view.visibility)
        view.setVisible(false)
        assertFalse(view.isVisible())
        view.setAnimatedVisible(true, fromStart = true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(view.isVisible())
        assertEquals(1f, view.alpha)
        view.setAnimatedVisible(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(View.GONE, view.visibility)

        // Cancelled and started again, a set goes on repeating (until cancelled at its third start).
        var starts = 0
        val set = AnimatorSet().apply { play(ValueAnimator.ofFloat(0f, 1f).setDuration(100)) }
        set.repeatInfinite()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                if (++starts == 3) Handler(Looper.getMainLooper()).post { set.cancel() }
            }
        })
        // The first start counts 1 and the restart after cancel counts 2. The first repeat, 100 ms
        // later, counts 3 and posts the cancel, so 500 ms of idling still leaves 3.
        set.start()
        set.cancel()
        set.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(3, starts)

        val search = SearchView(activity).apply { queryHint = "Find" }
        search.setSearchHintIcon(R.drawable.ic_forum)
        // Setting the icon adds three leading spaces to the hint text.
        assertEquals("   Find", search.queryHint.toString())

        var failed = false
        // The block runs, and the exception it throws does not escape.
        safe { failed = true; throw IllegalStateException() }
        assertTrue(failed)
        assertEquals(listOf("a", "b"), listOf<Any>("a", "b").cast<String>())
        // JSON values come out in order with their own types.
        assertEquals(listOf(1, "x"), JSONArray("[1,\"x\"]").toList())
    }

    @Test
    fun commentGoesThroughAParcel() {
        val comment = CommentModel(ProfileItem("7", "Ann", "https://a.example/ann.png"), "Nice", "smile", 100L, 5L)
        val parcel = Parcel.obtain()
        comment.writeToParcel(parcel, 0)
        // The parcel must be rewound to the start before reading, or nothing is read back.
        parcel.setDataPosition(0)
        val read = CommentModel.CREATOR.createFromParcel(parcel)
        assertEquals(listOf(comment.profileItem, "Nice", "smile", 100L, 5L),
            listOf(read.profileItem, read.message, read.emotion, read.created, read.position))
    }
}
