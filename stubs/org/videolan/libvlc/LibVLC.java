/*
 * Stand-in for libVLC's LibVLC (a media engine, whose native libraries can't load here): the
 * instance that media and players are made with.
 */
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    private boolean released;

    public LibVLC(Context context) {
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }
}
