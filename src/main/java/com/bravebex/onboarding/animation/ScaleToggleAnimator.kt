/*
 * pickView either sets the scales at once or animates them over 200 ms. stop and clean cancel
 * running animations, and clean also drops their listeners.
 */
package com.bravebex.onboarding.animation

import android.view.View

/**
 * Scales the picked view up and the others back to their own size.
 */
class ScaleToggleAnimator(private val views: List<View>) {

    fun pickView(force: Boolean, view: View) {
        views.forEach {
            val scale = if (it == view) PICKED_SCALE else 1f
            // Cancelling first keeps a running animation from overwriting this scale. With force
            // true the views snap at once, for example the picked one to 1.2 and the rest to 1.
            it.animate().cancel()
            if (force) {
                it.scaleX = scale
                it.scaleY = scale
            } else {
                it.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start()
            }
        }
    }

    fun stop() {
        views.forEach { it.animate().cancel() }
    }

    fun clean() {
        stop()
        views.forEach { it.animate().setListener(null) }
    }

    companion object {
        private const val PICKED_SCALE = 1.2f
        private const val DURATION = 200L
    }
}
