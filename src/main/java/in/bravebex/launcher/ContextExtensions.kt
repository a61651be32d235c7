/*
 * Context extensions for typed reads and writes to one private SharedPreferences file, plus
 * helpers for manifest meta-data, asset text and string resources. Every setter and getter goes
 * through getPrivateSharedPreferences, so all keys share one namespace regardless of value type.
 * Failures are caught and logged rather than thrown: a setter then stores nothing and a getter
 * returns the caller's default. readFromAssets is the exception and lets its errors reach the
 * caller.
 */
package `in`.bravebex.launcher

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.util.Log

import androidx.annotation.StringRes

import com.bravebex.main.safetyRead

import java.io.InputStream

/**
 * The file name is the package name plus "_preference", so the package "a.b" uses the file
 * "a.b_preference".
 */
fun Context.getPrivateSharedPreferences(): SharedPreferences {
    return getSharedPreferences(this.packageName + "_preference", Context.MODE_PRIVATE)
}

fun Context.setProperty(tag: String, isValue: Boolean) {
    try {
        // apply() commits to memory at once and writes to disk in the background. An exception
        // here is only logged, so the caller cannot tell that the value was not stored.
        getPrivateSharedPreferences().edit().putBoolean(tag, isValue).apply()
        Log.d(this::class.java.simpleName, "setProperty: $isValue  $tag")
    } catch (ex: Exception) {
        Log.e(this::class.java.simpleName, ex.toString())
    }
}

fun Context.setProperty(tag: String, value: Int) {
    try {
        getPrivateSharedPreferences().edit().putInt(tag, value).apply()
        Log.d(this::class.java.simpleName, "setProperty: $value  $tag")
    } catch (ex: Exception) {
        Log.e(this::class.java.simpleName, ex.toString())
    }
}

fun Context.setProperty(tag: String, value: Long) {
    try {
        getPrivateSharedPreferences().edit().putLong(tag, value).apply()
        Log.d(this::class.java.simpleName, "setProperty: $value  $tag")
    } catch (ex: Exception) {
        Log.e(this::class.java.simpleName, ex.toString())
    }
}

fun Context.setProperty(tag: String, value: Float) {
    try {
        getPrivateSharedPreferences().edit().putFloat(tag, value).apply()
        Log.d(this::class.java.simpleName, "setProperty: $value  $tag")
    } catch (ex: Exception) {
        Log.e(this::class.java.simpleName, ex.toString())
    }
}

fun Context.setProperty(tag: String, value: String) {
    try {
        getPrivateSharedPreferences().edit().putString(tag, value).apply()
        Log.d(this::class.java.simpleName, "setProperty: $value  $tag")
    } catch (ex: Exception) {
        Log.e(this::class.java.simpleName, ex.toString())
    }
}

/**
 * If the key holds a non-String value, the read throws and the early return gives the default
 * without the debug log.
 */
fun Context.getProperty(tag: String, default_value: String): String {
    var result = default_value
    try {
        result = getPrivateSharedPreferences().getString(tag, default_value)!!
    } catch (ex: Exception) {
        Log.e(this::class.java.simpleName, ex.toString())
        return result
    }
    // Logging is guarded separately so that a logging failure cannot discard the value already
    // read.
    try {
        Log.d(this::class.java.simpleName, "getProperty: $result  $tag")
    } catch (ex: Exception) {
        Log.e(this::class.java.simpleName, ex.toString())
    }
    return result
}

fun Context.getProperty(tag: String, default_value: Boolean): Boolean {
    var result = default_value
    try {
        result = getPrivateSharedPreferences().getBoolean(tag, result)
        Log.d(this::class.java.simpleName, "getProperty: $result  $tag")
    } catch (ex: Exception) {
        Log.e(this::class.java.simpleName, ex.toString())
    }
    return result
}

/**
 * Reading a key stored under another type throws ClassCastException, which is caught here. For
 * example, after setProperty("n", 5L), getProperty("n", 0) returns 0.
 */
fun Context.getProperty(tag: String, default_value: Int): Int {
    var result = default_value
    try {
        result = getPrivateSharedPreferences().getInt(tag, result)
        Log.d(this::class.java.simpleName, "getProperty: $result  $tag")
    } catch (ex: Exception) {
        Log.e(this::class.java.simpleName, ex.toString())
    }
    return result
}

fun Context.getProperty(tag: String, default_value: Long): Long {
    var result = default_value
    try {
        result = getPrivateSharedPreferences().getLong(tag, result)
        Log.d(this::class.java.simpleName, "getProperty: $result  $tag")
    } catch (ex: Exception) {
        Log.e(this::class.java.simpleName, ex.toString())
    }
    return result
}

fun Context.getProperty(tag: String, default_value: Float): Float {
    var result = default_value
    try {
        result = getPrivateSharedPreferences().getFloat(tag, result)
        Log.d(this::class.java.simpleName, "getProperty: $result  $tag")
    } catch (ex: Exception) {
        Log.e(this::class.java.simpleName, ex.toString())
    }
    return result
}

/**
 * Returns "" when the package lookup fails, when the app has no meta-data bundle (the null
 * metaData raises the caught NullPointerException), when the key is absent, or when the value is
 * not a String, since Bundle.getString yields null for other types.
 */
fun Context.checkMetaTag(tag: String): String {
    var value = ""

    try {
        val ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val bundle = ai.metaData
        value = bundle.getString(tag) ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        Log.e(this::class.java.simpleName, "Failed to load meta-data, NameNotFound: " + e.message)
    } catch (e: NullPointerException) {
        Log.e(this::class.java.simpleName, "Failed to load meta-data, NullPointer: " + e.message)
    }

    Log.d(this::class.java.simpleName, "checkMetaTag: $tag value: $value")

    return value
}

fun Context.readFromAssets(path: String): String? {
    // A missing asset throws IOException from open, and it is not caught here.
    val inputStream: InputStream = assets.open(path)
    return inputStream.safetyRead()
}

fun Context.getStringOrEmpty(@StringRes resId: Int): String {
    return try {
        // A resId of 0 is treated as "no resource" and returns "" without a lookup.
        if (resId != 0) this.getString(resId) else ""
    } catch (ex: Resources.NotFoundException) {
        Log.e(this::class.java.simpleName, "getStringOrEmpty, resourceId $resId", ex)
        ""
    }
}
