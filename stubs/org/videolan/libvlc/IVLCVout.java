/*
 * Stand-in for libVLC's video output (a media engine): it keeps the surface and window size it is
 * given.
 */
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;

public interface IVLCVout {
    void setVideoSurface(SurfaceTexture surfaceTexture);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();
}
