/*
 * Registers a 500x500 producer and draws an animated face every 100 ms on a background thread into
 * the SurfaceTexture passed to onTextureChanged. After five seconds a timer thread clears the
 * volatile worked flag and unregisters, and the drawing loop then ends.
 */
package com.bravebex.texture_bridge

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.SurfaceTexture
import android.view.Surface
import androidx.annotation.Keep
import kotlin.concurrent.thread
import kotlin.math.sin

class CanvasExample(): TextureProducer {

    @Volatile
    private var worked = true

    private lateinit var surface: Surface

    @Keep
    fun createProducer(){
        TextureBridge.registerProducer("CANVAS_EXAMPLE", this, 500, 500)
        thread {
            Thread.sleep(5000)
            worked = false
            TextureBridge.unregisterProducer("CANVAS_EXAMPLE")
        }
    }

    @Keep
    override fun onTextureChanged(surfaceTexture: SurfaceTexture){
        surface = Surface(surfaceTexture)
        thread {
            // The loop checks worked once per frame, so at most one more frame is drawn after the
            // flag clears, and then the surface is released.
            while(worked) {
                t++;
                // sin(t) stays within -1..1, so the face moves up to 100 px up or down. For
                // example, t=1 gives about 0.84, so yPos is about 84.
                val yPos =  sin(t.toDouble()).toFloat() * 100;

                val pColor = Paint()
                // This keeps the buffer at the registered 500x500, so the canvas coordinates fit
                // the texture.
                surfaceTexture.setDefaultBufferSize(500, 500)
                val canvas: Canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.BLACK );

                pColor.color = Color.YELLOW;
                canvas.drawCircle(250f, 250f + yPos, 200f, pColor);

                pColor.color = Color.BLACK;
                canvas.drawCircle(200f, 200f + yPos, 40f, pColor);
                canvas.drawCircle(300f, 200f + yPos, 40f, pColor);

                surface.unlockCanvasAndPost(canvas);
                Thread.sleep(100)
            }
            surface.release()
        }
    }

    /**
     * Only the drawing thread advances t.
     */
    private var t = 0
}
