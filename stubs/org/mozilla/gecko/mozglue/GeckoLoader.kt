/*
 * Stand-in for GeckoView's library loader (a browser engine that is not here): keeps the folder of
 * the engine's libraries.
 */
package org.mozilla.gecko.mozglue

object GeckoLoader {
    @JvmStatic
    var customLibraryPath: String? = null
}
