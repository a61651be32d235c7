package com.bravebex.main

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * The custom-view twin of BaseMvpFragment: the presenter is made in the constructor and gets the
 * view once the layout is attached to a window.
 */
abstract class BaseMvpLayout<out K : BaseMvpView, out T : BaseMvpPresenter<@UnsafeVariance K>> : LinearLayout {
    protected val presenter: T

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        presenter = createPresenter()
        presenter.onCreate(context)
    }

    protected abstract fun createPresenter(): T
    abstract fun getBaseView(): K

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.attachView(getBaseView())
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            View.INVISIBLE -> onInvisibleToWindow()
            View.GONE -> onGoneToWindow()
        }
    }

    open fun onInvisibleToWindow() {
    }

    open fun onGoneToWindow() {
    }
}
