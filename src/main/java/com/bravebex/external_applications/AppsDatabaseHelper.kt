/*
 * Keeps added package names in a one-column SQLite table keyed by package name. addApplication
 * writes rows, vrAppsList and addedList read the same rows, and dismiss closes the helper.
 */
package com.bravebex.external_applications

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The VR applications that the user added, kept across restarts.
 */
class AppsDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // The primary key lets each package appear only once.
        db.execSQL("CREATE TABLE $TABLE ($COLUMN_PACKAGE TEXT PRIMARY KEY)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Every package that the user added as a VR application.
     */
    val vrAppsList: List<String>
        get() = readableDatabase.query(TABLE, arrayOf(COLUMN_PACKAGE), null, null, null, null, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        }

    /**
     * Returns the same list as vrAppsList, queried again from the database on each access.
     */
    val addedList: List<String>
        get() = vrAppsList

    fun addApplication(packageName: String) {
        val values = ContentValues().apply {
            put(COLUMN_PACKAGE, packageName)
        }
        // With CONFLICT_REPLACE, adding a package that is already stored replaces its row, so
        // duplicates leave one entry.
        writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun dismiss() {
        close()
    }

    companion object {
        private const val DATABASE_NAME = "external_applications.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE = "applications"
        private const val COLUMN_PACKAGE = "package_name"
    }
}
