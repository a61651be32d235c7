/*
 * Stand-in for ExoPlayer v1's player (a media engine). It decodes nothing and draws nothing: it
 * opens its sources on a worker thread to learn their duration and video size, then keeps the
 * playback state, the position (a clock that runs while playing), the surface and the volume.
 * Listeners hear on the main thread.
 */
package com.google.android.exoplayer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Surface

import kotlin.concurrent.thread

/**
 * This is a class that is built directly, whereas the real v1 ExoPlayer is an interface whose
 * instances come from ExoPlayer.Factory.newInstance.
 */
class ExoPlayer {

    interface Listener {
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int)
        fun onPlayerError(error: ExoPlaybackException)
        /**
         * The real v1 ExoPlayer.Listener has no onVideoSizeChanged; in the real library the video
         * renderer's event listener reports the video size.
         */
        fun onVideoSizeChanged(width: Int, height: Int)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<Listener>()
    private var released = false
    private var positionMs = 0L
    private var startedAt = -1L

    var playbackState = STATE_IDLE
        private set
    var durationMs = UNKNOWN_TIME
        private set
    var playWhenReady = false
        private set
    var surface: Surface? = null
    var volume = 1f

    val currentPosition: Long
        get() {
            val running = if (startedAt >= 0) SystemClock.elapsedRealtime() - startedAt else 0
            return if (durationMs > 0) minOf(positionMs + running, durationMs) else positionMs + running
        }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    /**
     * This takes SampleSources, whereas the real v1 prepare takes TrackRenderers.
     */
    fun prepare(vararg sources: SampleSource) {
        setState(STATE_BUFFERING)
        thread {
            try {
                val infos = sources.map { it.open() }
                handler.post {
                    if (released) return@post
                    durationMs = infos.maxOf { it.durationMs }
                    infos.firstOrNull { it.width > 0 }?.let { info ->
                        listeners.forEach { it.onVideoSizeChanged(info.width, info.height) }
                    }
                    setState(STATE_READY)
                }
            } catch (e: Exception) {
                handler.post {
                    if (released) return@post
                    setState(STATE_IDLE)
                    listeners.forEach { it.onPlayerError(ExoPlaybackException(e)) }
                }
            }
        }
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        if (this.playWhenReady == playWhenReady) return
        this.playWhenReady = playWhenReady
        updateClock()
        notifyState()
    }

    fun seekTo(positionMs: Long) {
        this.positionMs = if (durationMs > 0) positionMs.coerceIn(0, durationMs) else maxOf(positionMs, 0)
        if (playbackState == STATE_ENDED) setState(STATE_READY)
        updateClock()
    }

    fun release() {
        released = true
        startedAt = -1
        handler.removeCallbacksAndMessages(null)
        listeners.clear()
        surface = null
        playbackState = STATE_IDLE
    }

    private fun setState(state: Int) {
        playbackState = state
        updateClock()
        notifyState()
    }

    private fun notifyState() {
        listeners.toList().forEach { it.onPlayerStateChanged(playWhenReady, playbackState) }
    }

    /**
     * The clock runs only while ready and asked to play; reaching the duration ends the playback.
     */
    private fun updateClock() {
        handler.removeCallbacks(endTask)
        if (startedAt >= 0) {
            positionMs = currentPosition
            startedAt = -1
        }
        if (playWhenReady && playbackState == STATE_READY) {
            startedAt = SystemClock.elapsedRealtime()
            if (durationMs > 0) handler.postDelayed(endTask, durationMs - positionMs)
        }
    }

    private val endTask = Runnable { setState(STATE_ENDED) }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 3
        const val STATE_READY = 4
        const val STATE_ENDED = 5
        const val UNKNOWN_TIME = -1L
    }
}

class ExoPlaybackException(cause: Throwable) : Exception(cause)
