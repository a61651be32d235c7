/*
 * Stand-in for libVLC's video output (a media engine): it takes the surface and window size it is
 * given and draws nothing.
 */
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;

public interface IVLCVout {
    void setVideoSurface(SurfaceTexture surfaceTexture);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();
}
