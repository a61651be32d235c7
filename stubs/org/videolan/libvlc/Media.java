/*
 * Stand-in for libVLC's Media (a media engine): what the media tells of itself (title, duration,
 * video size) is read by android.media.MediaMetadataRetriever; what it can't tell is unknown
 * (null, or -1 for the duration).
 */
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;

public class Media {
    public static class Meta {
        public static final int Title = 0;
    }

    public interface EventListener {
    }

    public static class VideoTrack {
        public final int width;
        public final int height;

        VideoTrack(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final String path;
    private String title;
    private long duration = -1;
    private VideoTrack videoTrack;
    private boolean parsed;

    public Media(LibVLC libVLC, String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The option is dropped here, whereas libVLC adds it to the options the media is played with.
     */
    public void addOption(String option) {
    }

    public void parse() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = length != null ? Long.parseLong(length) : -1;
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                videoTrack = new VideoTrack(Integer.parseInt(width), Integer.parseInt(height));
            }
            parsed = true;
        } catch (RuntimeException e) {
            parsed = false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    boolean isParsed() {
        return parsed;
    }

    /**
     * Only Title ever has a value here, whereas libVLC answers each of its meta ids.
     */
    public String getMeta(int id) {
        return id == Meta.Title ? title : null;
    }

    public long getDuration() {
        return duration;
    }

    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    public void setEventListener(EventListener listener) {
    }

    public void release() {
    }
}
