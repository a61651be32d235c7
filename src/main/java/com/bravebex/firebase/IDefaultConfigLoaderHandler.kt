/*
 * Callback invoked when remote values fail and defaults must load.
 */
package com.bravebex.firebase

import androidx.annotation.Keep

interface IDefaultConfigLoaderHandler {
    @Keep
    fun NeedLoadDefaultConfig()
}
