/*
 * A base presenter holding the context, view and visibility flag that BaseMvpFragment sets through
 * its lifecycle callbacks. Subclasses override the open hooks. Both back handlers return false by
 * default, so the fragment passes presses on to a parent or the activity. Only hostTag is written
 * to and read from saved state.
 */
package com.bravebex.main

import android.app.Application
import android.content.Context
import android.os.Bundle

abstract class BaseMvpPresenter<T : BaseMvpView> {
    var hostTag = 0
        private set
    var handlerTag = 0
    /**
     * True from onResume to onPause, and also set by user-visible hints.
     */
    protected var isViewVisible = false
    protected var hasStickyEvents = false
    var view: T? = null
        private set
    var context: Context? = null
        private set

    open fun onCreate(context: Context?) {
        this.context = context
    }

    open fun attachView(v: T) {
        view = v
    }

    open fun onStart() {}
    open fun onResume() {
        isViewVisible = true
    }

    open fun onPause() {
        isViewVisible = false
    }

    open fun onStop() {
    }

    open fun onDestroy() {
    }

    open fun setUserVisibleHint(isVisibleToUser: Boolean) {
        isViewVisible = isVisibleToUser
    }

    open fun onLongBackPressed(): Boolean {
        return false
    }

    open fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Throws NullPointerException before onCreate, or when onCreate received a null context.
     */
    protected val application: Application
        get() = if (context != null) {
            context!!.applicationContext as Application
        } else {
            throw NullPointerException()
        }

    open fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(HOST_TAG_KEY, hostTag)
    }

    open fun onViewStateRestored(savedInstanceState: Bundle) {
        // getInt returns 0 when the key is absent.
        hostTag = savedInstanceState.getInt(HOST_TAG_KEY)
    }

    companion object {
        private var HOST_TAG_KEY = "hostTag"
    }
}
