/*
 * Resolves a content or file Uri to columns of its MediaStore row and wraps them for callers.
 * getItemAttributes runs the query and returns one string per requested column. A column's value
 * stays null when nothing matches or the query fails. getExternalImageModel turns five columns
 * into a PhotoGallery.ImageInfoData, while getExternalVideoModel returns only the data path. Every
 * query goes through one lazily created ContentResolver.
 */
package com.bravebex.intents

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.BaseColumns
import android.provider.MediaStore
import androidx.annotation.Keep
import com.bravebex.basevr.utils.FdLog
import com.bravebex.image_gallery.data.nano.PhotoGallery

public object OpenFileUtils {
    private val TAG = OpenFileUtils::class.java.simpleName
    private val contentResolver: ContentResolver by lazy(::ContentResolverInitializer)

    @Keep
    public fun getExternalImageModel(itemUri: Uri, searchSpace: Uri): PhotoGallery.ImageInfoData {
        val itemAttrs = getItemAttributes(
            itemUri = itemUri,
            searchSpace = searchSpace,
            attributes = arrayOf(
                BaseColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.DISPLAY_NAME
            )
        )

        return PhotoGallery.ImageInfoData().apply {
            // A missing id, width or height throws NullPointerException, and a non-numeric value
            // throws NumberFormatException from toLong or toInt. dataPath and title may stay null.
            rid = itemAttrs[0]?.toLong() ?: throw NullPointerException()
            dataPath = itemAttrs[1]
            width = itemAttrs[2]?.toInt() ?: throw NullPointerException()
            height = itemAttrs[3]?.toInt() ?: throw NullPointerException()
            title = itemAttrs[4]
        }
    }

    @Keep
    public fun getExternalVideoModel(itemUri: Uri, searchSpace: Uri): String? = getItemAttributes(
        itemUri = itemUri,
        searchSpace = searchSpace,
        attributes = arrayOf(MediaStore.MediaColumns.DATA)
    )[0]

    /**
     * Entries line up with attributes by index. An entry stays null when no row is found, when the
     * scheme is null or neither content nor file, or when an exception occurs, since the catch
     * only logs.
     */
    private fun getItemAttributes(itemUri: Uri, searchSpace: Uri, attributes: Array<String>): Array<String?> = arrayOfNulls<String>(attributes.size).apply {
        try {
            var cursor: Cursor? = null

            when {
                // A content uri already names a single item, so it is queried directly with the
                // requested projection.
                itemUri.scheme.equals("content", ignoreCase = true) -> {
                    cursor = contentResolver.query(
                        /* uri = */ itemUri,
                        /* projection = */ attributes,
                        /* selection = */ null,
                        /* selectionArgs = */ null,
                        /* sortOrder = */ null
                    )
                }
                // A file uri carries no row id, so the searchSpace collection is searched for the
                // row whose DATA column equals the file path, for example /sdcard/DCIM/a.jpg.
                itemUri.scheme.equals("file", ignoreCase = true) -> {
                    cursor = contentResolver.query(
                        /* uri = */ searchSpace,
                        /* projection = */ attributes,
                        /* selection = */ MediaStore.MediaColumns.DATA + "=? ",
                        /* selectionArgs = */ arrayOf(itemUri.path),
                        /* sortOrder = */ null
                    )
                }
            }

            // use closes the cursor even when reading a column throws.
            cursor?.use {
                // Only the first row is read when several rows match.
                if (it.count > 0 && it.moveToFirst()) {
                    for (i in attributes.indices) {
                        // getColumnIndexOrThrow throws for a column absent from the cursor.
                        // Entries filled before the failing column keep their values, and the rest
                        // stay null.
                        this[i] = it.getString(it.getColumnIndexOrThrow(attributes[i]))
                    }
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG,e)
        }
    }
}
