/*
 * Keeps listeners keyed by Remote Config parameter names and, once Initialize runs, drives a chain
 * of asynchronous steps: apply settings with a one-hour minimum fetch interval, fetchAndActivate,
 * then ensureInitialized. Only when all three succeed does each listener get its parameter's value
 * as a string. Any step that completes unsuccessfully asks the default-config handler to load
 * defaults instead. Initialize must come first because it sets the lateinit config field, and
 * listeners added after the chain finishes receive nothing.
 */
package com.bravebex.firebase

import androidx.annotation.Keep
import com.bravebex.basevr.utils.FdLog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class FirebaseObserver {

    @Keep
    fun AddListener(listener: IFirebaseListener) {
        listeners.add(listener)
    }

    @Keep
    fun StopListenParameter(parameterName: String) {
        // Only the first listener with that name is removed, so duplicates stay registered; an
        // unknown name does nothing.
        val index = listeners.indexOfFirst { it.GetParameterName() == parameterName }
        if (index != -1) {
            listeners.removeAt(index)
        }
    }

    private fun onFetchConfig() {
        for (listener in listeners) {
            val firebaseRemoteConfigValue =
                firebaseRemoteConfig.all[listener.GetParameterName()]
            if (firebaseRemoteConfigValue != null) {
                listener.OnValueFetch(firebaseRemoteConfigValue.asString())
            }
        }
    }

    @Keep
    fun Initialize(defaultLoaderHandler: IDefaultConfigLoaderHandler) {
        // Assigning here initializes the lateinit field that onFetchConfig reads.
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        firebaseRemoteConfig.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(fetchInterval).build())
            .addOnCompleteListener( object: OnCompleteListener<Void>{
                override fun onComplete(it: Task<Void>) {
                    if (it.isSuccessful) {
                        // The fetch starts only after the settings succeed, so it runs under the
                        // configured interval.
                        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(object :OnCompleteListener<Boolean>{
                            override fun onComplete(task: Task<Boolean>) {
                                if (task.isSuccessful) {
                                    firebaseRemoteConfig.ensureInitialized().addOnCompleteListener(object :OnCompleteListener<FirebaseRemoteConfigInfo>{
                                        override fun onComplete(ensureTask: Task<FirebaseRemoteConfigInfo>) {
                                            if (ensureTask.isSuccessful) {
                                                onFetchConfig()
                                            } else {
                                                // This branch runs only when the task failed, so the
                                                // logged text always ends in false.
                                                FdLog.e(TAG, "something is wrong. ensureTask isSuccessful? " + ensureTask.isSuccessful)
                                                defaultLoaderHandler.NeedLoadDefaultConfig()
                                            }
                                        }
                                    })
                                        .addOnFailureListener(object : OnFailureListener{
                                            override fun onFailure(ensureInitializationException: Exception) {
                                                // The complete listener asks for the defaults.
                                                FdLog.e(TAG, ensureInitializationException)
                                            }
                                        })
                                } else {
                                    FdLog.e(TAG, "something is wrong. task isSuccessful? " + task.isSuccessful)
                                    defaultLoaderHandler.NeedLoadDefaultConfig()
                                }
                            }
                        })
                            .addOnFailureListener(object : OnFailureListener{
                                override fun onFailure(fetchException: Exception) {
                                    // The complete listener asks for the defaults.
                                    FdLog.e(TAG, fetchException)
                                }
                            })
                    } else {
                        // If the settings could not be applied, the fetch is skipped and defaults
                        // are requested immediately.
                        defaultLoaderHandler.NeedLoadDefaultConfig()
                    }
                }
            }).addOnFailureListener(object : OnFailureListener{
                // A failed task also reaches the complete listener above, which already requested
                // defaults, so this only logs.
                override fun onFailure(it: Exception) {
                    FdLog.e(TAG, it)
                }
            })
    }

    private lateinit var firebaseRemoteConfig: FirebaseRemoteConfig
    private val listeners = ArrayList<IFirebaseListener>()
    /**
     * 60 * 60 = 3600 seconds, so at most one fetch per hour.
     */
    private val fetchInterval : Long = 60 * 60L
    companion object {
        private const val TAG = "FirebaseObserver"
    }
}
