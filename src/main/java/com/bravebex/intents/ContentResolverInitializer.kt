package com.bravebex.intents

import android.content.ContentResolver

import com.bravebex.application.ApplicationConfiguration

/**
 * The content resolver of the current activity.
 */
fun ContentResolverInitializer(): ContentResolver = ApplicationConfiguration.currentActivity.contentResolver
