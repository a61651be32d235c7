/*
 * Stand-in for Unity's player activity (the engine, which is not here): it receives the app's
 * hand-over and shows what it was told (the scene and the headset).
 */
package com.unity3d.player

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class UnityPlayerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "Unity stand-in: scene=${intent.getStringExtra("scene")} headset=${intent.getStringExtra("headset")}"
        })
    }
}
