/*
 * Names one parameter and receives its fetched string value.
 */
package com.bravebex.firebase

import androidx.annotation.Keep

interface IFirebaseListener {
    @Keep
    fun GetParameterName(): String
    @Keep
    fun OnValueFetch(value: String)
}
