/*
 * Robolectric shadows swap selected Android, GeckoView, Facebook login and libVLC methods for code
 * that appends the call's name and arguments to the shared engine Recorder. Nothing here clears
 * that list, so tests measure what an action added by comparing against the list's size before it.
 * Where instances must be told apart, the @RealObject instance is the first recorded argument.
 */
package com.bravebex

import android.graphics.SurfaceTexture
import android.view.MotionEvent
import android.view.inputmethod.BaseInputConnection

import com.facebook.login.LoginManager

import org.mozilla.gecko.GeckoThread
import org.mozilla.geckoview.PanZoomController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/**
 * Calls that the project makes on the stand-ins (stubs/), which keep nothing, and on the host's GL
 * textures and the page's input connection: the shadows below (robolectric.properties) record them
 * here.
 */
val engine = Recorder()

@Implements(SurfaceTexture::class)
class SurfaceTextureCalls {
    @RealObject
    lateinit var texture: SurfaceTexture

    @Implementation
    fun attachToGLContext(textureId: Int) = engine.record("attachToGLContext", texture, textureId)

    @Implementation
    fun updateTexImage() = engine.record("updateTexImage", texture)
}

@Implements(BaseInputConnection::class)
class InputConnectionCalls {
    @Implementation
    fun performEditorAction(action: Int): Boolean {
        engine.record("performEditorAction", action)
        return true
    }
}

@Implements(PanZoomController::class)
class PanZoomControllerCalls {
    @RealObject
    lateinit var controller: PanZoomController

    /**
     * MotionEvent.obtain stores a copy, so the recorded action and coordinates stay readable even
     * after the original event is recycled.
     */
    @Implementation
    fun onTouchEvent(event: MotionEvent) = engine.record("onTouchEvent", controller, MotionEvent.obtain(event))

    @Implementation
    fun onMotionEvent(event: MotionEvent) = engine.record("onMotionEvent", controller, MotionEvent.obtain(event))
}

@Implements(GeckoThread::class)
class GeckoThreadCalls {
    companion object {
        @JvmStatic
        @Implementation
        fun queueNativeCallUntil(state: GeckoThread.State, target: Any, method: String, vararg args: Any?) =
            engine.record("queueNativeCallUntil", state, method, *args)
    }
}

@Implements(LoginManager::class)
class LoginManagerCalls {
    @Implementation
    fun logOut() = engine.record("LoginManager.logOut")
}

@Implements(Media::class)
class MediaCalls {
    /**
     * All three release shadows put the class name in front, so that their records stay apart.
     */
    @Implementation
    fun release() = engine.record("Media.release")
}

@Implements(MediaPlayer::class)
class MediaPlayerCalls {
    @Implementation
    fun release() = engine.record("MediaPlayer.release")
}

@Implements(LibVLC::class)
class LibVLCCalls {
    @Implementation
    fun release() = engine.record("LibVLC.release")
}
