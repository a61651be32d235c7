/*
 * Stand-in for libVLC's util.VLCUtil (a media engine): a thumbnail is the media's first frame read
 * by android.media.MediaMetadataRetriever, scaled to the size asked for, as RGBA bytes.
 */
package org.videolan.libvlc.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import org.videolan.libvlc.Media;

import java.nio.ByteBuffer;

public class VLCUtil {
    /**
     * Null when the media has no frame to read.
     */
    public static byte[] getThumbnail(Media media, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(media.getPath());
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(frame, width, height);
            ByteBuffer buffer = ByteBuffer.allocate(thumbnail.getByteCount());
            thumbnail.copyPixelsToBuffer(buffer);
            return buffer.array();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
