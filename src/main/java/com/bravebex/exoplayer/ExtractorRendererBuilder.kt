package com.bravebex.exoplayer

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer.SampleSource
import com.google.android.exoplayer.extractor.ExtractorSampleSource

/**
 * The video, and the audio from its own URI when there is one.
 */
class ExtractorRendererBuilder(
    context: Context,
    private val userAgent: String,
    private val videoUri: Uri,
    private val audioUri: Uri?
) : ExoPlayerWrapper.RendererBuilder {

    override fun buildSources(): Array<SampleSource> =
        listOfNotNull(videoUri, audioUri).map { ExtractorSampleSource(it, userAgent) }.toTypedArray()
}
