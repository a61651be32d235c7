/*
 * Stand-in for GeckoView's JNI annotation (a browser engine that is not here).
 */
package org.mozilla.gecko.annotation

@Retention(AnnotationRetention.BINARY)
annotation class WrapForJNI(val dispatchTo: String = "", val stubName: String = "")
