/*
 * Callback that is told, on the scanning thread, that result bytes can be read.
 */
package com.bravebex.external_applications.wrappers

import androidx.annotation.Keep

interface IApplicationManagerWrapperProxy {
    @Keep
    fun onResult()
}
