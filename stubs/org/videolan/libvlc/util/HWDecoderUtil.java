/*
 * Stand-in for libVLC's util.HWDecoderUtil (a media engine): this device's audio output is not
 * known, so any output may be used.
 */
package org.videolan.libvlc.util;

public class HWDecoderUtil {
    public enum AudioOutput {
        OPENSLES, AUDIOTRACK, ALL
    }

    public static AudioOutput getAudioOutputFromDevice() {
        return AudioOutput.ALL;
    }
}
