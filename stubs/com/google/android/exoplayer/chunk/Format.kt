/*
 * Stand-in for ExoPlayer v1's chunk.Format (a media engine type), for the project's code to compile.
 */
package com.google.android.exoplayer.chunk

class Format
