package org.mozilla.geckoview;

import androidx.annotation.AnyThread;

import org.mozilla.gecko.GeckoThread;
import org.mozilla.gecko.annotation.WrapForJNI;

/**
 * Utility to resolve `blob` URIs into `file` URIs.
 *
 * Given the blob URI, where the file is stored, return the file URI that can be used to
 * reference the file itself
 */
@AnyThread
public class FileFromBlobResolver {

   /**
   * Get the backing file URI for the provided blob.
   *
   * Given a Blob URI `"blob:https://example.org/c2a…"`, return a file URI
   * representing the location of the file.  `"file:///path/to/file"`
   *
   * @param blobUri URI of the blob we want to resolve to a file
   * @return {@link GeckoResult} that will resolve to the String encoded `file` URI.
   */

    public GeckoResult<String> getFileUrlFromBlob(final String blobUri) {
        final GeckoResult<String> result = new GeckoResult<>();

        // The native resolver is called directly only once the profile is ready; earlier requests
        // are queued until then.
        if (GeckoThread.isStateAtLeast(GeckoThread.State.PROFILE_READY)) {
            nativeGetFileUrlFromBlob(blobUri, result);
        } else {
            // The method name string and argument classes must match nativeGetFileUrlFromBlob, so
            // renaming it or changing its parameters breaks this deferred call.
            GeckoThread.queueNativeCallUntil(GeckoThread.State.PROFILE_READY, this,
                    "nativeGetFileUrlFromBlob", String.class, blobUri,
                    GeckoResult.class, result);
        }
        // Returned before it resolves; the native call completes it later.
        return result;
    }

    @WrapForJNI(dispatchTo = "gecko", stubName = "ResolveUrl")
    private static native void nativeGetFileUrlFromBlob(String blobUri, GeckoResult<String> result);
}
