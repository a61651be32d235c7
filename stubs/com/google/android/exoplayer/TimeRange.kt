/*
 * Stand-in for ExoPlayer v1's TimeRange (a media engine type), for the project's code to compile.
 */
package com.google.android.exoplayer

interface TimeRange
