/*
 * Plays a file or stream with libVLC and draws its video into an external SurfaceTexture taken
 * from a texture pool when the object is built. playCurrentFile sets the audio output, event
 * listener and media, then starts playback. The event listener rewinds at end of media and records
 * the video track's size when playback starts. ready, the SurfaceTextureListener callback,
 * attaches the surface to VLC's video output at the recorded size. release tears down the player
 * and media, returns the texture handle and proxy, and then frees LibVLC. LibVLC and the player
 * are created lazily on first use.
 */
package com.bravebex.local_video.wrappers

import android.graphics.SurfaceTexture

import androidx.annotation.Keep

import com.bravebex.application.ApplicationConfiguration
import com.bravebex.basevr.utils.FdLog
import com.bravebex.external_texture.ExternalTextureConfiguration
import com.bravebex.external_texture.SurfaceTextureListener
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.HWDecoderUtil

@Keep
class VlcPlayerWrapperObject(
    pool: ExternalTexturesPoolWrapperObject,
    private val proxy: ITextureIdListenerWrapperProxy,
) : AbstractVlcPlayerWrapperObject(pool, proxy), SurfaceTextureListener {

    /**
     * Starting texture size, passed to the pool config below. The Playing event replaces it with
     * the video track's size, and ready reads whatever value is current.
     */
    private var textureWidth = 2048
    private var textureHeight = 1152
    /**
     * Internal codes used only by getAout to pick a VLC audio module name.
     */
    private val AOUT_AUDIOTRACK = 0
    private val AOUT_OPENSLES = 1
    /**
     * Built on first access, using the current activity as its Context.
     */
    private val libVLC: LibVLC by lazy { createLibVLC() }
    private val player: MediaPlayer by lazy {
        MediaPlayer(libVLC)
    }
    /**
     * Runs during construction after the size fields above, so the pool receives 2048x1152.
     */
    private val textureHandle = pool.obtain(
        this, proxy,
        ExternalTextureConfiguration(
            useFrameAvailableListener = true,
            useDefaultSizes = false,
            defaultWidth = textureWidth,
            defaultHeight = textureHeight,
        )
    )
    private val mediaPlayerListener: MediaPlayer.EventListener = MediaPlayer.EventListener { event ->
        when (event.type) {
            // Stops, then sets the 0–1 fractional position to 0 so playback can resume from the
            // start.
            MediaPlayer.Event.EndReached ->  {
                player.stop()
                player.position = 0f
            }
            MediaPlayer.Event.Playing -> {
                // Volume is set again once playback has actually started.
                player.setVolume(100)
                // Media without a picture has no video track and keeps the texture size.
                player.getCurrentVideoTrack()?.let {
                    textureWidth = it.width
                    textureHeight = it.height
                }
                FdLog.d("DISPLAY", "${textureWidth} $textureHeight")

            }
            else -> Unit
        }
    }

    @Keep
    override fun play() {
        player.play()
    }

    @Keep
    override fun pause() {
        player.pause()
    }

    @Keep
    override fun playing(): Boolean =
        player.isPlaying

    @Keep
    override fun duration(): Long =
        player.length

    @Keep
    override fun position(): Long =
        player.time

    @Keep
    override fun setPosition(position: Long) {
        // libVLC times are in milliseconds, as are duration and position above.
        player.setTime(position)
    }

    @Keep
    override fun playCurrentFile(filePath: String, isHls: Boolean) {
        player.apply {
            // The audio output and listener are set before the media is attached and played.
            setAudioOutput(getAout())
            setEventListener(mediaPlayerListener)
            setVolume(100)
            // The media of an earlier call is released as it is replaced. The fast-seek option
            // favours seek speed over frame accuracy.
            media?.release()
            media = Media(libVLC, filePath).apply {
                addOption(":input-fast-seek")
            }
            play()
        }

    }

    @Keep
    override fun ready(surfaceTexture: SurfaceTexture) {
        // Views are detached before the size changes and reattached after the new surface is set.
        // Window size and buffer size use the same values so VLC's output matches the texture.
        // Example: if a 1920x1080 track has reached Playing, a later call sizes both to 1920x1080
        // rather than 2048x1152.
        player.getVLCVout().apply {
            detachViews()
            setWindowSize(textureWidth, textureHeight)
            surfaceTexture.setDefaultBufferSize(textureWidth, textureHeight)
            setVideoSurface(surfaceTexture)
            attachViews()
        }
    }

    @Keep
    override fun release() {
        // Views are detached first so no frames reach the surface. Listeners are cleared before
        // stop so no events fire during teardown. The media is removed from the player before it
        // is released, and the player is released before the LibVLC it was created from.
        player.apply {
            getVLCVout().detachViews()
            val media = media
            media?.apply {
                setEventListener(null)
            }
            setEventListener(null)
            stop()
            setMedia(null)
            media?.release()
            release()
        }
        textureHandle.recycle()
        proxy.recycle()
        libVLC.release()
    }

    private fun createLibVLC() = LibVLC(ApplicationConfiguration.currentActivity)

    // Chooses the VLC audio output module supported by the device.
    private fun getAout(): String =
        when (HWDecoderUtil.getAudioOutputFromDevice()) {
            HWDecoderUtil.AudioOutput.AUDIOTRACK ->
                AOUT_AUDIOTRACK
            HWDecoderUtil.AudioOutput.OPENSLES ->
                AOUT_OPENSLES
            else -> -1
        }
            .takeIf { it != -1 }
            ?.let {
                // Example: OPENSLES maps to 1 and gives opensles_android. Any unrecognised output
                // maps to -1, which takeIf turns into null, so the elvis falls back to
                // android_audiotrack.
                if (it == AOUT_OPENSLES) "opensles_android"
                else "android_audiotrack"
            }
            ?: "android_audiotrack"
}
