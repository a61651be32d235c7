/*
 * Wraps a pooled external texture as the Surface a browser draws into. prepare asks the pool for a
 * texture handle of the given size and passes this object as its SurfaceTextureListener. When the
 * ready callback delivers a SurfaceTexture, the class builds a Surface over it and tells the
 * lifecycle proxy that the browser is ready. surface() works only after ready has run.
 */
package com.bravebex.browser.display

import android.graphics.SurfaceTexture
import android.view.Surface

import androidx.annotation.Keep

import com.bravebex.browser.wrappers.IBrowserLifecycleWrapperProxy
import com.bravebex.external_texture.ExternalTextureConfiguration
import com.bravebex.external_texture.ExternalTextureHandle
import com.bravebex.external_texture.SurfaceTextureListener
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy

class BrowserExternalTexture(
    private val pool: ExternalTexturesPoolWrapperObject,
    private val proxy: ITextureIdListenerWrapperProxy,
    private val lifecycleProxy: IBrowserLifecycleWrapperProxy
) : ISurface, SurfaceTextureListener {
    private var handle: ExternalTextureHandle? = null
    /**
     * Assigned only in ready; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var surface: Surface

    @Keep
    override fun surface(): Surface {
        return surface
    }

    @Keep
    override fun ready(surfaceTexture: SurfaceTexture) {
        surface = Surface(surfaceTexture)
        lifecycleProxy.onBrowserReady()
    }

    @Keep
    fun prepare(width: Int, height: Int) {
        // Each call replaces the stored handle with the one the pool returns for this size.
        handle = pool.obtain(this, proxy, ExternalTextureConfiguration(true, false, width, height))
    }
}
