package com.bravebex.external_texture

/**
 * Marks code that runs on the render thread, where the GL context is current.
 */
@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
annotation class RenderThread
