/*
 * Stand-in for libVLC's MediaPlayer (a media engine). It decodes and draws nothing: it parses its
 * media (see Media), keeps the play state, runs a clock while playing, and sends Playing and
 * EndReached events on the main thread. Media of unknown length doesn't play.
 */
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class MediaPlayer {
    public static class Event {
        public static final int Playing = 1;
        public static final int EndReached = 2;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endTask = this::onEnd;
    private final Vout vout = new Vout();
    private Media media;
    private EventListener listener;
    private long time;
    private long startedAt = -1;

    public MediaPlayer(LibVLC libVLC) {
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        stop();
        this.media = media;
        time = 0;
        if (media != null && !media.isParsed()) {
            media.parse();
        }
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setAudioOutput(String aout) {
    }

    /**
     * The volume is dropped here, whereas libVLC sets the player's audio volume.
     */
    public void setVolume(int volume) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return isPlaying() ? media.getVideoTrack() : null;
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    public void play() {
        if (media == null || isPlaying()) {
            return;
        }
        if (!media.isParsed() || media.getDuration() <= 0) {
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
        handler.postDelayed(endTask, media.getDuration() - time);
        send(Event.Playing);
    }

    /**
     * Pause and stop send no event here, whereas libVLC sends Paused and Stopped events.
     */
    public void pause() {
        halt();
    }

    /**
     * Stop keeps the time already reached, so a later play resumes from there, whereas in libVLC a
     * play after stop starts from the beginning.
     */
    public void stop() {
        halt();
    }

    public long getLength() {
        return media != null ? media.getDuration() : -1;
    }

    public long getTime() {
        long running = isPlaying() ? SystemClock.elapsedRealtime() - startedAt : 0;
        long length = getLength();
        return length > 0 ? Math.min(time + running, length) : time + running;
    }

    public void setTime(long time) {
        boolean playing = isPlaying();
        halt();
        this.time = Math.max(0, time);
        if (playing) {
            startedAt = SystemClock.elapsedRealtime();
            handler.postDelayed(endTask, Math.max(0, getLength() - this.time));
        }
    }

    public float getPosition() {
        long length = getLength();
        return length > 0 ? (float) getTime() / length : 0f;
    }

    public void setPosition(float position) {
        setTime((long) (position * Math.max(0, getLength())));
    }

    public void release() {
        halt();
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private void halt() {
        time = getTime();
        startedAt = -1;
        handler.removeCallbacks(endTask);
    }

    private void onEnd() {
        halt();
        send(Event.EndReached);
    }

    private void send(int type) {
        final Event event = new Event(type);
        handler.post(() -> {
            if (listener != null) {
                listener.onEvent(event);
            }
        });
    }

    private static class Vout implements IVLCVout {
        @Override
        public void setVideoSurface(SurfaceTexture surfaceTexture) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
        }
    }
}
