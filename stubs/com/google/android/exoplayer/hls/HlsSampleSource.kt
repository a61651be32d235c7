/*
 * Stand-in for ExoPlayer v1's HLS source (a media engine): reads the playlist and adds up its
 * segments' #EXTINF durations; a master playlist is followed to its first variant.
 */
package com.google.android.exoplayer.hls

import com.google.android.exoplayer.SampleSource

import java.net.HttpURLConnection
import java.net.URL

/**
 * This is built from a URL and a user agent, whereas the real v1 source is built from a chunk
 * source and a load control.
 */
class HlsSampleSource(private val url: String, private val userAgent: String) : SampleSource {

    override fun open(): SampleSource.MediaInfo {
        var playlistUrl = URL(url)
        var lines = read(playlistUrl)
        val variant = lines.indexOfFirst { it.startsWith("#EXT-X-STREAM-INF") }
        if (variant >= 0) {
            playlistUrl = URL(playlistUrl, lines.drop(variant + 1).first { it.isNotBlank() && !it.startsWith("#") })
            lines = read(playlistUrl)
        }
        if (lines.firstOrNull() != "#EXTM3U") {
            throw IllegalStateException("$playlistUrl is not an HLS playlist")
        }
        val seconds = lines.filter { it.startsWith("#EXTINF:") }
            .sumOf { it.removePrefix("#EXTINF:").substringBefore(',').trim().toDouble() }
        return SampleSource.MediaInfo((seconds * 1000).toLong())
    }

    private fun read(url: URL): List<String> {
        val connection = url.openConnection()
        connection.setRequestProperty("User-Agent", userAgent)
        if (connection is HttpURLConnection && connection.responseCode != HttpURLConnection.HTTP_OK) {
            throw IllegalStateException("$url: HTTP ${connection.responseCode}")
        }
        return connection.getInputStream().bufferedReader().use { it.readLines() }.map { it.trim() }
    }
}
