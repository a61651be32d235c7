/*
 * Callbacks through which ExoPlayerBridge reports to its owner. It calls onSurfaceSet when the
 * texture pool supplies a SurfaceTexture and onPlayerReady once a prepared player has a duration,
 * before any seek or start. It calls onError with the text of a non-null exception.
 */
package com.bravebex.exoplayer

import androidx.annotation.Keep

interface ExoPlayerBridgeListener {
    @Keep
    fun onPlayerReady()


    @Keep
    fun onError(errorText: String)

    @Keep
    fun onSurfaceSet()

    @Keep
    fun onVideoPrepared()

    @Keep
    fun onVideoReset()

    @Keep
    fun onTimelineChanged()

    @Keep
    fun onLoadingChanged(loading: Boolean)

    @Keep
    fun onPlaybackParametersChanged(speed: Float, pitch: Float, skipSilence: Boolean)

    @Keep
    fun onPeriodChangedPositionDiscontinuity()

    @Keep
    fun onSeekOccuredPositionDiscontinuity()

    @Keep
    fun onSeekAdjustedPositionDiscontinuity()

    @Keep
    fun onAdvertisementEnterPositionDiscontinuity()

    @Keep
    fun onInternalPositionDiscontinuity()

    @Keep
    fun onRepeatModeSetOff()

    @Keep
    fun onRepeatModeSetAll()

    @Keep
    fun onRepeatModeSetOne()

    @Keep
    fun onShuffleModeChanged(shuffleModeEnabled: Boolean)

    @Keep
    fun onSeekProcessed()
}
