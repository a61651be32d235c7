/*
 * Plays an HLS stream as a single sample source.
 */
package com.bravebex.exoplayer

import android.content.Context

import com.google.android.exoplayer.SampleSource
import com.google.android.exoplayer.hls.HlsSampleSource

class HlsRendererBuilder(
    context: Context,
    private val userAgent: String,
    private val url: String?
) : ExoPlayerWrapper.RendererBuilder {

    /**
     * A null url becomes an empty string here, not an error.
     */
    override fun buildSources(): Array<SampleSource> = arrayOf(HlsSampleSource(url.orEmpty(), userAgent))
}
