/*
 * Stand-in for libVLC's util.Extensions (a media engine): the file extensions of video files.
 */
package org.videolan.libvlc.util;

import java.util.Arrays;
import java.util.HashSet;

public class Extensions {
    public static final HashSet<String> VIDEO = new HashSet<>(Arrays.asList(
            ".3g2", ".3gp", ".asf", ".avi", ".divx", ".f4v", ".flv", ".m2ts", ".m4v", ".mkv",
            ".mov", ".mp4", ".mpeg", ".mpg", ".mts", ".ogm", ".ogv", ".ts", ".vob", ".webm", ".wmv"));
}
