/*
 * Runs FirebaseObserver against a local HTTP server, pointing Remote Config at it through a system
 * property. Listeners register by parameter name. A failed fetch must only ask the handler to load
 * default config, while a successful one delivers each listener its value as a string. A second
 * Initialize within the minimum fetch interval redelivers the cached values without contacting the
 * server. The server is stopped in finally even when an assertion fails.
 */
package com.bravebex.firebase

import com.bravebex.Device
import com.bravebex.Device.url
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FirebaseObserverTest {

    /**
     * Records, in order, every value delivered for its parameter name.
     */
    class Listener(private val name: String) : IFirebaseListener {
        val values = mutableListOf<String>()
        override fun GetParameterName() = name
        override fun OnValueFetch(value: String) {
            values.add(value)
        }
    }

    /**
     * Counts how many times the observer asks for default config to be loaded.
     */
    class Defaults : IDefaultConfigLoaderHandler {
        var needed = 0
        override fun NeedLoadDefaultConfig() {
            needed++
        }
    }

    @Test
    fun remoteValuesReachTheirListeners() {
        Device.launch()
        val server = Device.serve(mapOf("/config.json" to """{"menu_color":"#ff0000","max_sessions":3}""".toByteArray()))
        try {
            val listeners = listOf(Listener("menu_color"), Listener("max_sessions"), Listener("missing"), Listener("menu_color"))
            val observer = FirebaseObserver()
            listeners.forEach { observer.AddListener(it) }

            val down = Defaults()
            // The server has no such path, so the fetch fails; the test waits for the request for
            // defaults.
            System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, server.url("/absent.json"))
            observer.Initialize(down)
            Device.idleUntil { down.needed > 0 }
            assertTrue(listeners.all { it.values.isEmpty() })

            System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, server.url("/config.json"))
            val up = Defaults()
            observer.Initialize(up)
            Device.idleUntil { listeners[1].values.isNotEmpty() }
            // The number 3 arrives as "3". The unknown name receives nothing, and both listeners
            // registered for menu_color get the value.
            assertEquals(listOf(listOf("#ff0000"), listOf("3"), emptyList(), listOf("#ff0000")), listeners.map { it.values })

            // Within the minimum interval nothing is fetched: the server's change is not seen.
            System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, server.url("/absent.json"))
            observer.StopListenParameter("menu_color")
            observer.Initialize(up)
            Device.idleUntil { listeners[1].values.size == 2 }
            // After StopListenParameter("menu_color"), only the first menu_color listener stops
            // receiving; the duplicate still gets "#ff0000" again.
            assertEquals(listOf(listOf("#ff0000"), listOf("3", "3"), emptyList(), listOf("#ff0000", "#ff0000")), listeners.map { it.values })
            // Although the URL now fails, the cached values are delivered and no defaults are
            // requested.
            assertEquals(0, up.needed)
        } finally {
            server.stop(0)
        }
    }
}
