package com.bravebex.external_texture

/**
 * How an ExternalTexture latches frames and whether its SurfaceTexture gets a default buffer size.
 */
class ExternalTextureConfiguration(
    val useFrameAvailableListener: Boolean,
    val useDefaultSizes: Boolean,
    val defaultWidth: Int,
    val defaultHeight: Int
)
