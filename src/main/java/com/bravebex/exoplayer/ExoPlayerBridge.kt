/*
 * Drives a video player that renders into an external texture taken from a pool. It plays either
 * an HLS stream or a separate video and audio pair, and reports progress to an
 * ExoPlayerBridgeListener. The pool handle is requested on the UI thread at construction, and
 * ready() stores the SurfaceTexture that each new player renders into, so ready must arrive before
 * a play call. Every play or switch call releases the current player, builds a new wrapper and
 * prepares it paused. A background thread then polls until onStateChanged has marked it ready with
 * a nonzero duration, and on the UI thread notifies onPlayerReady, applies any pending seek and
 * starts playback.
 */
package com.bravebex.exoplayer

import android.graphics.SurfaceTexture
import android.net.Uri
import android.text.TextUtils
import android.view.Surface

import androidx.annotation.Keep

import com.bravebex.application.ApplicationConfiguration
import com.bravebex.basevr.utils.FdLog
import com.bravebex.external_texture.ExternalTextureConfiguration
import com.bravebex.external_texture.ExternalTextureHandle
import com.bravebex.external_texture.SurfaceTextureListener
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy
import com.google.android.exoplayer.ExoPlayer
import com.google.android.exoplayer.TimeRange
import com.google.android.exoplayer.chunk.Format
import com.google.android.exoplayer.util.Util

import kotlin.concurrent.thread

class ExoPlayerBridge(
        private val pool: ExternalTexturesPoolWrapperObject,
        private val proxy: ITextureIdListenerWrapperProxy,
        internal val connectedListener: ExoPlayerBridgeListener
) : SurfaceTextureListener, ExoPlayerWrapper.Listener, ExoPlayerWrapper.InfoListener {

    /**
     * Set only by ready(). If a play call comes first, creating the Surface throws, the try block
     * logs it, and the play call continues without setting a surface.
     */
    private lateinit var surfaceTexture: SurfaceTexture
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    @Volatile
    internal var exoPlayer: ExoPlayerWrapper? = null
    /**
     * Position to seek to once the new player is ready; 0 means no seek is made.
     */
    internal var seekPositionAfterPrepare: Long = 0
    private var textureHandle: ExternalTextureHandle? = null

    init {
        // Obtained on the UI thread; screenWidth and screenHeight are still 0 here, since only the
        // play methods set them.
        ApplicationConfiguration.currentActivity.runOnUiThread(Runnable {
            this@ExoPlayerBridge.textureHandle = pool.obtain(
                    this@ExoPlayerBridge,
                    proxy,
                    ExternalTextureConfiguration(true, true, screenWidth, screenHeight)
            )
        })
    }


    private val randomUA: String
        get() {
            // Scaling by twice the size and taking the remainder still gives a valid index; with
            // the single entry in userAgents the index is always 0.
            return userAgents[(Math.random() * userAgents.size.toDouble() * 2).toInt() % userAgents.size]
        }

    private fun playHLSInternal(hlsUrl: String?, width: Int, height: Int, seekAfterPrepare: Long = 0L) {
        // The existing player is released first, so only one player is live, and the old poll
        // thread stops because exoPlayer no longer matches its captured player.
        if (exoPlayer != null) {
            cleanUp()
        }

        val builder = HlsRendererBuilder(ApplicationConfiguration.currentActivity, randomUA, hlsUrl)
        exoPlayer = ExoPlayerWrapper(builder)
        try {
            exoPlayer?.setSurface(Surface(surfaceTexture))
        } catch (e: Exception) {
            FdLog.e("VideoPlayer", "playHLSInternal ::: ERROR! ::: " + e.message)
        }

        exoPlayer?.addListener(this)
        exoPlayer?.setInfoListener(this)
        // Stored before playMedia so the UI-thread start step can read it.
        seekPositionAfterPrepare = seekAfterPrepare
        screenWidth = width
        screenHeight = height
        playMedia()
    }

    @Keep
    fun playHLS(hlsUrl: String?, width: Int, height: Int) {
        playHLSInternal(hlsUrl, width, height)
    }

    @Keep
    fun switchHLS(hlsUrl: String?, width: Int, height: Int) {
        // The position is read from the old player before playHLSInternal releases it. For
        // example, at 42000 the new stream seeks to 42000 once ready, and with no player it starts
        // with no seek.
        playHLSInternal(hlsUrl, width, height, exoPlayer?.getCurrentPosition() ?: 0L)
    }

    private fun playCompositeInternal(videoUrl: String?, audioUrl: String?, width: Int, height: Int,
                                      seekAfterPrepare: Long = 0L) {
        if (exoPlayer != null) {
            cleanUp()
        }
        val videoUri: Uri
        var audioUri: Uri? = null
        videoUri = Uri.parse(videoUrl)
        FdLog.d("VideoPlayer", "playCompositeInternal ::: videoUrl: " + videoUri)

        // A null or empty audio URL leaves audioUri null, and it is passed to the builder as null.
        if (!TextUtils.isEmpty(audioUrl)) {
            audioUri = Uri.parse(audioUrl)
        }
        FdLog.d("VideoPlayer", "playCompositeInternal ::: videoUrl: " + audioUri)
        val builder = ExtractorRendererBuilder(ApplicationConfiguration.currentActivity, randomUA, videoUri, audioUri)
        exoPlayer = ExoPlayerWrapper(builder)
        try {
            exoPlayer?.setSurface(Surface(surfaceTexture))
        } catch (e: Exception) {
            FdLog.e("VideoPlayer", "playCompositeInternal ::: ERROR! ::: " + e.message)
        }

        exoPlayer?.addListener(this)
        exoPlayer?.setInfoListener(this)

        seekPositionAfterPrepare = seekAfterPrepare
        screenWidth = width
        screenHeight = height
        playMedia()
    }

    @Keep
    fun playComposite(videoUrl: String?, audioUrl: String?, width: Int, height: Int) {
        playCompositeInternal(videoUrl, audioUrl, width, height)
    }

    @Keep
    fun switchComposite(videoUrl: String?, audioUrl: String?, width: Int, height: Int) {
        // As in switchHLS, the old player's position is captured before the release so the new
        // pair resumes there.
        playCompositeInternal(videoUrl, audioUrl, width, height, exoPlayer?.getCurrentPosition() ?: 0L)
    }

    private fun playMedia() {
        // Both flags are cleared so the poll below waits for this player's own READY state, and
        // isPrepared reports false meanwhile.
        videoReady = false
        isReady = false
        // The player is prepared paused; playback starts only after the ready step has applied the
        // pending seek.
        exoPlayer?.setPlayWhenReady(false)
        exoPlayer?.prepare()

        // Poll until the player reports ready with a known duration
        val player = exoPlayer
        thread {
            // videoReady is set by onStateChanged and cleared by cleanUp. This loop polls every
            // 100 ms until both conditions hold, or until this player is cleaned up or replaced.
            while (exoPlayer === player && (!videoReady || (exoPlayer?.duration ?: 0L) == 0L)) {
                Thread.sleep(100)
            }
            ApplicationConfiguration.currentActivity.runOnUiThread {
                // A player cleaned up or replaced meanwhile is not started.
                if (exoPlayer !== player) return@runOnUiThread
                videoDuration = exoPlayer!!.duration
                FdLog.d("VideoPlayer", "videoLength: " + getVideoLength())
                isReady = true
                // The second post runs after the current UI task, so onPlayerReady runs with
                // isReady and videoDuration already set.
                ApplicationConfiguration.currentActivity.runOnUiThread {
                    connectedListener.onPlayerReady()
                    if (seekPositionAfterPrepare > 0) {
                        exoPlayer?.seekTo(seekPositionAfterPrepare, true)
                    }
                    exoPlayer?.setPlayWhenReady(true)
                }
            }
        }
    }

    /**
     * Copied from the player in the ready step; it keeps its last value across cleanUp until the
     * next ready step overwrites it.
     */
    private var videoDuration : Long = 0
    internal var isReady = false
    @Volatile
    internal var videoReady = false

    @Keep
    fun cleanUp() {
        // Clearing videoReady and setting exoPlayer to null ends any poll loop for this player and
        // makes its pending UI step return without starting it.
        videoReady = false
        exoPlayer?.pause()
        exoPlayer?.release()
        exoPlayer = null
    }

    @Keep
    fun destroyExoPlayer() {
        // The player is released before the texture handle and proxy are recycled.
        cleanUp()
        textureHandle?.recycle()
        proxy.recycle()
    }

    @Keep
    fun getIsPlaying(): Boolean {
        // Elvis binds tighter than && and ==. The result is true only when playWhenReady is set
        // and the state is READY.
        return exoPlayer?.getPlayWhenReady() ?: false && exoPlayer!!.getPlaybackState() == ExoPlayer.STATE_READY
    }

    @Keep
    fun setIsPlaying(isPlaying: Boolean) {
        // No call is made when the requested state already matches getIsPlaying.
        if (isPlaying == getIsPlaying()) {
            return
        }
        if (!isPlaying) {
            exoPlayer?.pause()
        } else {
            exoPlayer?.play()
        }
    }

    @Keep
    fun getIsBuffering(): Boolean {
        // With no player, the state counts as IDLE, so this returns false.
        return exoPlayer?.getPlaybackState() ?: ExoPlayer.STATE_IDLE == ExoPlayer.STATE_BUFFERING
    }

    @Keep
    fun isPrepared(): Boolean {
        // Parsed as videoReady && ((state ?: IDLE) == READY) && length > 0, so it needs the READY
        // flag, a current READY state and a duration already copied by the ready step.
        return videoReady && exoPlayer?.getPlaybackState() ?: ExoPlayer.STATE_IDLE == ExoPlayer.STATE_READY && getVideoLength() > 0
    }

    @Keep
    fun reset() {
        exoPlayer?.reset()
    }

    @Keep
    fun setTime(milliseconds: Long) {
        exoPlayer?.seekTo(milliseconds, false)
    }

    @Keep
    fun getCurrentTime(): Long {
        return exoPlayer?.getCurrentPosition() ?: 0
    }

    @Keep
    fun getVolume(): Float {
        return 1f
    }

    @Keep
    fun setVolume(vol: Float) {
        exoPlayer?.setVolume(vol)
    }

    @Keep
    fun getVideoLength(): Long {
        return videoDuration
    }

    @Keep
    override fun onError(error: Exception?) {
        // Null errors are dropped; others are forwarded as their toString text.
        if (error != null) {
            connectedListener.onError(error.toString())
        }
    }

    @Keep
    override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
        ApplicationConfiguration.currentActivity.runOnUiThread(Runnable {
            val strBuilder = StringBuilder()
            strBuilder.append("state changed: ")
            when (playbackState) {
                ExoPlayer.STATE_IDLE -> strBuilder.append("STATE IDLE")
                ExoPlayer.STATE_BUFFERING -> strBuilder.append("STATE BUFFERING")
                ExoPlayer.STATE_READY -> strBuilder.append("STATE READY")
                ExoPlayer.STATE_ENDED -> strBuilder.append("STATE ENDED")
            }
            // Only READY sets the flag, and no state clears it. Only cleanUp and playMedia reset
            // it, so a later BUFFERING state does not make a running poll wait again.
            if (playbackState == ExoPlayer.STATE_READY && !videoReady) {
                videoReady = true
            }
            FdLog.d("VideoPlayer", strBuilder.toString())
        })
    }

    @Keep
    override fun ready(surfaceTexture: SurfaceTexture) {
        // Stored for the next play call to wrap in a Surface; a player that already exists keeps
        // its earlier surface.
        this.surfaceTexture = surfaceTexture
        connectedListener.onSurfaceSet()
    }

    override fun onAvailableRangeChanged(sourceId: Int, availableRange: TimeRange?) {
    }

    override fun onLoadStarted(sourceId: Int, length: Long, type: Int, trigger: Int, format: Format?,
                               mediaStartTimeMs: Long, mediaEndTimeMs: Long) {
    }

    override fun onLoadCompleted(sourceId: Int, bytesLoaded: Long, type: Int, trigger: Int, format: Format?,
                                 mediaStartTimeMs: Long, mediaEndTimeMs: Long, elapsedRealtimeMs: Long,
                                 loadDurationMs: Long) {
    }

    override fun onVideoFormatEnabled(format: Format?, trigger: Int, mediaTimeMs: Long) {
    }

    override fun onAudioFormatEnabled(format: Format?, trigger: Int, mediaTimeMs: Long) {
    }

    override fun onDroppedFrames(count: Int, elapsed: Long) {
    }

    override fun onBandwidthSample(elapsedMs: Int, bytes: Long, bitrateEstimate: Long) {
    }

    override fun onDecoderInitialized(decoderName: String?, elapsedRealtimeMs: Long,
                                      initializationDurationMs: Long) {
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int,
                                    pixelWidthHeightRatio: Float) {
    }

    companion object {

        /**
         * Built once, when the companion is first used, from the activity that is current at that
         * moment.
         */
        private val userAgents = listOf(Util.getUserAgent(ApplicationConfiguration.currentActivity, "BraveBexX"))
    }
}
