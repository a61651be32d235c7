/*
 * Small replacement for Firebase Remote Config's client (its server can't be had here). It fetches
 * the parameters as one JSON object from the URL that the system property URL_PROPERTY names,
 * activates them, and fetches again only once the minimum fetch interval has passed.
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

import java.net.HttpURLConnection
import java.net.URL

import kotlin.concurrent.thread

import org.json.JSONObject

class FirebaseRemoteConfig private constructor() {
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var active = mapOf<String, FirebaseRemoteConfigValue>()
    private var fetched: Map<String, FirebaseRemoteConfigValue>? = null
    private var lastFetchMillis = -1L

    /**
     * There are no defaults here, whereas the real client also falls back on values given to
     * setDefaultsAsync.
     */
    val all: Map<String, FirebaseRemoteConfigValue>
        get() = synchronized(this) { active }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        synchronized(this) { this.settings = settings }
        return Tasks.forResult(null)
    }

    /**
     * This completes at once with an empty info, whereas the real call waits until the stored
     * values are loaded.
     */
    fun ensureInitialized(): Task<FirebaseRemoteConfigInfo> = Tasks.forResult(FirebaseRemoteConfigInfo())

    /**
     * True when new values were activated.
     */
    fun fetchAndActivate(): Task<Boolean> {
        val source = TaskCompletionSource<Boolean>()
        thread {
            try {
                fetch()
                source.setResult(activate())
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    private fun fetch() {
        val now = System.currentTimeMillis()
        synchronized(this) {
            if (lastFetchMillis >= 0 && now - lastFetchMillis < settings.minimumFetchIntervalInSeconds * 1000) return
        }
        val url = System.getProperty(URL_PROPERTY) ?: throw IllegalStateException("$URL_PROPERTY is not set")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IllegalStateException("$url: HTTP ${connection.responseCode}")
            }
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            val values = json.keys().asSequence().associateWith { FirebaseRemoteConfigValue(json.get(it).toString()) }
            synchronized(this) {
                fetched = values
                lastFetchMillis = now
            }
        } finally {
            connection.disconnect()
        }
    }

    private fun activate(): Boolean = synchronized(this) {
        val values = fetched ?: return false
        fetched = null
        active = values
        true
    }

    companion object {
        const val URL_PROPERTY = "firebase.remoteconfig.url"
        private val remoteConfig by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = remoteConfig
    }
}

class FirebaseRemoteConfigValue(private val value: String) {
    /**
     * Only the string form is kept; the real value also converts to boolean, long, double and byte
     * array.
     */
    fun asString(): String = value
}

class FirebaseRemoteConfigInfo

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var minimumFetchIntervalInSeconds = 12 * 60 * 60L

        fun setMinimumFetchIntervalInSeconds(seconds: Long) = apply { minimumFetchIntervalInSeconds = seconds }

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
