/*
 * A base fragment that builds its presenter during construction and forwards lifecycle events,
 * saved state and visibility to it. The presenter gets its context in onCreate and its view in
 * onActivityCreated. Going up, presenter calls come after super; in onPause, onStop and onDestroy
 * they come before it. When a subclass asks for a toolbar, it becomes the activity's support
 * action bar with a title, optional up button, icon and custom view. Back and long-back presses go
 * first to the presenter, then to a parent BaseMvpFragment, then to the activity.
 */
package com.bravebex.main

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

abstract class BaseMvpFragment<out K : BaseMvpView, out T : BaseMvpPresenter<@UnsafeVariance K>> : Fragment() {
    protected val presenter: T
    /**
     * A drawable resource id, applied only when it is positive and no up button is shown.
     */
    protected var icon = -1

    init {
        // This runs inside the base constructor, before the subclass's property initializers. So
        // createPresenter must not rely on subclass state.
        presenter = createPresenter()
    }

    /**
     * The getter looks up R.id.toolbarView in the current view on every read. It returns null
     * before the view exists.
     */
    protected open var toolbar: Toolbar? = null
        get() {
            val view = view
            return if (view != null) view.findViewById(R.id.toolbarView) as Toolbar? else null
        }
    protected open val customView: View?
        get() = null
    /**
     * The host BaseActivity's title, or "" when the host is not a BaseActivity or has no title.
     */
    protected open val title: CharSequence
        get() {
            val baseActivity = baseActivity
            return if (baseActivity != null) {
                baseActivity.title ?: return ""
            } else ""
        }
    /**
     * Null whenever the fragment is detached or its host is not a BaseActivity.
     */
    protected val baseActivity: BaseActivity?
        get() {
            Log.d("BaseMvpFragment", "activity: $activity")
            Exception().printStackTrace()
            val activity = activity
            return if (activity is BaseActivity) {
                activity
            } else null
        }

    protected abstract fun createPresenter(): T
    protected abstract val contentResId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter receives null as its context if the host is not a BaseActivity.
        presenter.onCreate(baseActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(contentResId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = toolbar
        if (toolbar != null) {
            toolbar.setVisible(needToolbar())
            if (needToolbar()) {
                val baseActivity = baseActivity
                // The action bar is configured only when a toolbar is wanted and the host is a
                // BaseActivity.
                baseActivity?.setSupportActionBar(toolbar)
                val actionBar = baseActivity?.supportActionBar
                actionBar?.let {
                    // With an up button, a tap on the navigation button acts as home and a long
                    // press acts as long back.
                    if (needsUpButton()) {
                        it.setDisplayHomeAsUpEnabled(true)
                        it.setDisplayShowHomeEnabled(true)
                        it.setHomeButtonEnabled(true)
                        toolbar.setNavigationOnClickListener { onHomePressed() }
                        toolbar.getNavButton()?.setOnLongClickListener { onLongBackPressed() }
                    } else if (icon > 0) {
                        it.setIcon(icon)
                    }
                    setHasOptionsMenu(true)

                    val title = title
                    // A null or empty title is shown as an empty title.
                    it.title = if (TextUtils.isEmpty(title)) "" else title
                    val customView = customView
                    // Custom display is enabled only when a custom view exists, which then fills
                    // the action bar.
                    it.setDisplayShowCustomEnabled(customView != null)
                    customView?.let { view ->
                        it.setCustomView(
                            view,
                            ActionBar.LayoutParams(
                                ActionBar.LayoutParams.MATCH_PARENT,
                                ActionBar.LayoutParams.MATCH_PARENT
                            )
                        )
                    }
                }
            }
        }

        // The view must hold focus for its key listener to receive back-key events.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        // Shared across calls of the listener below, so a long press can mark the key-up that
        // follows it.
        var longPressHandled = false
        // Short press: the DOWN is not a long press, so it returns false. The UP then returns
        // onBackPressed's result. Long press: the DOWN flagged isLongPress runs onLongBackPressed,
        // or onHomePressed if that returns false. The UP is then consumed and the flag is cleared.
        view.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (event.isLongPress) {
                        // The key up that follows is no back press of its own, here or for the
                        // activity, which tracks the key from its first down.
                        longPressHandled = true
                        v.keyDispatcherState?.reset()
                        if (!onLongBackPressed()) {
                            onHomePressed()
                        }
                        return@setOnKeyListener true
                    }
                } else if (event.action == KeyEvent.ACTION_UP) {
                    if (longPressHandled) {
                        longPressHandled = false
                        return@setOnKeyListener true
                    }
                    // False leaves the back press to the activity.
                    return@setOnKeyListener onBackPressed()
                }
            }
            false
        }
    }

    protected open fun needToolbar(): Boolean {
        return false
    }

    protected open fun needsUpButton(): Boolean {
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveInstanceState(outState)
    }

    /**
     * The presenter is restored only when there is saved state.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            presenter.onViewStateRestored(savedInstanceState)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view is attached after onCreate has already given the presenter its context.
        presenter.attachView(baseView)
    }

    protected abstract val baseView: K
    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onStop() {
        presenter.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Hints that arrive before the fragment is added are not forwarded to the presenter.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isAdded) {
            presenter.setUserVisibleHint(isVisibleToUser)
        }
    }

    /**
     * Casting null to Context throws, so this fails while the fragment is not attached.
     */
    override fun getContext(): Context {
        return super.getContext() as Context
    }

    /**
     * The keyboard is hidden first. If neither this fragment's presenter nor any parent chain
     * handles the press, it goes to the activity.
     */
    protected fun onHomePressed() {
        hideKeyBoardIfOptions()
        if (!onBackPressed()) {
            val baseActivity = baseActivity
            baseActivity?.onBackPressed()
        }
    }

    /**
     * Example: the presenter returns false, so takeIf yields null and the parent BaseMvpFragment
     * is asked. Without such a parent the result is false. The chain stops at the first true.
     */
    protected fun onLongBackPressed(): Boolean =
        presenter.onLongBackPressed().takeIf { it } ?:
        (parentFragment as? BaseMvpFragment<*, *>)?.onLongBackPressed() ?: false

    protected fun onBackPressed(): Boolean =
        presenter.onBackPressed().takeIf { it } ?:
        (parentFragment as? BaseMvpFragment<*, *>)?.onBackPressed() ?: false

    /**
     * Focus returns to the fragment's view so its key listener keeps receiving back keys.
     */
    protected fun hideKeyBoardIfOptions() {
        if (activity != null) {
            baseActivity?.hideKeyBoardIfOptions()
            view?.requestFocus()
        }
    }

    companion object {
        val HANDLER_TAG_KEY = "handlerTag"
    }
}

// Toolbar keeps its navigation button in a private field, so it is read via reflection.
private fun Toolbar.getNavButton(): View? {
    // Any lookup or access failure gives null, and the caller then skips the long-click listener.
    return try {
        val f = Toolbar::class.java.getDeclaredField("mNavButtonView")
        f.isAccessible = true
        f.get(this) as? View
    } catch (e: Exception) {
        null
    }
}
