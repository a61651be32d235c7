/*
 * Stand-in for libVLC's LibVLC (a media engine, whose native libraries can't load here): the
 * instance that media and players are made with.
 */
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {

    public LibVLC(Context context) {
    }

    public void release() {
    }
}
