/*
 * Stand-in for ExoPlayer v1 (a media engine): a source that the engine opens to learn its media.
 */
package com.google.android.exoplayer

interface SampleSource {
    /**
     * Opens the media; throws when it can't be read.
     */
    fun open(): MediaInfo

    /**
     * What the media tells of itself; 0 where it tells nothing.
     */
    class MediaInfo(val durationMs: Long, val width: Int = 0, val height: Int = 0)
}
