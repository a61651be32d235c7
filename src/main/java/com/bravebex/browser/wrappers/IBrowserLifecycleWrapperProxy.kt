/*
 * Declares one kept callback that tells an implementer the browser is ready.
 */
package com.bravebex.browser.wrappers

import androidx.annotation.Keep

interface IBrowserLifecycleWrapperProxy {

    @Keep
    fun onBrowserReady()
}
