/*
 * Wraps one ExoPlayer engine. prepare() hands the engine every source the renderer builder
 * returns, and the control methods forward to the engine. The engine's callbacks come back through
 * the overrides at the bottom, which pass each one to every added Listener in the order they were
 * added. release() frees the engine and clears the listeners, so nothing is forwarded after it.
 */
package com.bravebex.exoplayer

import android.view.Surface

import com.google.android.exoplayer.ExoPlaybackException
import com.google.android.exoplayer.ExoPlayer
import com.google.android.exoplayer.SampleSource
import com.google.android.exoplayer.TimeRange
import com.google.android.exoplayer.chunk.Format

/**
 * The player that ExoPlayerBridge drives: the engine plays what the renderer builder gives it.
 */
class ExoPlayerWrapper(private val rendererBuilder: RendererBuilder) : ExoPlayer.Listener {

    /**
     * Asked for sources on every prepare() call, and all of them go to the engine in one call.
     */
    interface RendererBuilder {
        fun buildSources(): Array<SampleSource>
    }

    interface Listener {
        fun onStateChanged(playWhenReady: Boolean, playbackState: Int)
        fun onError(error: Exception?)
        fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float)
    }

    interface InfoListener {
        fun onAvailableRangeChanged(sourceId: Int, availableRange: TimeRange?)
        fun onLoadStarted(sourceId: Int, length: Long, type: Int, trigger: Int, format: Format?,
                          mediaStartTimeMs: Long, mediaEndTimeMs: Long)
        fun onLoadCompleted(sourceId: Int, bytesLoaded: Long, type: Int, trigger: Int, format: Format?,
                            mediaStartTimeMs: Long, mediaEndTimeMs: Long, elapsedRealtimeMs: Long,
                            loadDurationMs: Long)
        fun onVideoFormatEnabled(format: Format?, trigger: Int, mediaTimeMs: Long)
        fun onAudioFormatEnabled(format: Format?, trigger: Int, mediaTimeMs: Long)
        fun onDroppedFrames(count: Int, elapsed: Long)
        fun onBandwidthSample(elapsedMs: Int, bytes: Long, bitrateEstimate: Long)
        fun onDecoderInitialized(decoderName: String?, elapsedRealtimeMs: Long, initializationDurationMs: Long)
    }

    /**
     * The wrapper adds itself as the engine's listener while it is built, so engine events reach
     * the overrides below from the start, before any Listener is added.
     */
    internal val player = ExoPlayer().also { it.addListener(this) }
    private val listeners = mutableListOf<Listener>()
    private var infoListener: InfoListener? = null

    /**
     * 0 until the engine knows the media's duration.
     */
    val duration: Long
        get() = player.durationMs.coerceAtLeast(0)

    fun setSurface(surface: Surface) {
        player.surface = surface
    }

    /**
     * Duplicates are not checked, so a listener added twice is told of each event twice.
     */
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun setInfoListener(infoListener: InfoListener) {
        this.infoListener = infoListener
    }

    fun prepare() {
        player.prepare(*rendererBuilder.buildSources())
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        player.setPlayWhenReady(playWhenReady)
    }

    fun getPlayWhenReady(): Boolean = player.playWhenReady

    fun getPlaybackState(): Int = player.playbackState

    fun getCurrentPosition(): Long = player.currentPosition

    /**
     * The seek always happens, and playAfterSeek only adds play(). With false, play/pause stays as
     * it was, so a playing player keeps playing.
     */
    fun seekTo(positionMs: Long, playAfterSeek: Boolean) {
        player.seekTo(positionMs)
        if (playAfterSeek) {
            play()
        }
    }

    fun play() {
        player.setPlayWhenReady(true)
    }

    fun pause() {
        player.setPlayWhenReady(false)
    }

    /**
     * Back to the start, paused.
     */
    fun reset() {
        pause()
        player.seekTo(0)
    }

    fun setVolume(volume: Float) {
        player.volume = volume
    }

    fun release() {
        player.release()
        listeners.clear()
        infoListener = null
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        listeners.forEach { it.onStateChanged(playWhenReady, playbackState) }
    }

    /**
     * Each Listener gets the ExoPlaybackException typed as a plain Exception.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        listeners.forEach { it.onError(error) }
    }

    /**
     * The engine reports only width and height, so every Listener gets rotation 0 and a pixel
     * width/height ratio of 1, that is, square pixels.
     */
    override fun onVideoSizeChanged(width: Int, height: Int) {
        listeners.forEach { it.onVideoSizeChanged(width, height, 0, 1f) }
    }
}
