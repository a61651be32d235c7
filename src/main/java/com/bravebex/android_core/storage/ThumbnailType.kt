/*
 * Names the thumbnail folders, each lowercased into a folder name.
 */
package com.bravebex.android_core.storage

enum class ThumbnailType {
    EXTERNALAPPS,
    LOCALVIDEO
}
