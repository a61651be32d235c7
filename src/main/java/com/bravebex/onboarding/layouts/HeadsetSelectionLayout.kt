/*
 * Shows two headset choices as clickable images, each with an underline view, and reports the
 * chosen type. Taps and the public setHeadsetType(Int) only forward a type code to the presenter.
 * The interface method setHeadsetType(force, headsetType) toggles the underlines, hands the picked
 * image to the animator and calls the listener. The animator is stopped when the layout becomes
 * invisible or gone, and released and set to null on detach.
 */
package com.bravebex.onboarding.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.R
import com.bravebex.main.setVisible
import com.bravebex.onboarding.animation.ScaleToggleAnimator
import com.bravebex.onboarding.presenters.HeadsetSelectionPresenter
import com.bravebex.onboarding.views.HeadsetSelectionView

class HeadsetSelectionLayout : BaseMvpLayout<HeadsetSelectionView, HeadsetSelectionPresenter>, HeadsetSelectionView {

    /**
     * Called with the type code at the end of every setHeadsetType(force, headsetType) call,
     * including codes other than 0 and 1.
     */
    var listener: ((headsetType: Int) -> Unit)? = null

    private val baseView: HeadsetSelectionLayout = this
    private val daydreamImageView: ImageView
    private val cardboardImageView: ImageView
    private val daydreamLineView: View
    private val cardboardLineView: View
    /**
     * Nullable because onDetachedFromWindow drops it; every use goes through ?. so later calls
     * skip the animation instead of failing.
     */
    private var scaleToggleAnimator: ScaleToggleAnimator?

    constructor(context: Context) : super(context) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_headset_selection, this)
        daydreamImageView = view.findViewById(R.id.daydreamImageView)
        // Clicks only pass the code to the presenter; the underline and animation changes happen
        // in setHeadsetType(force, headsetType).
        daydreamImageView.setOnClickListener { presenter.setCurrentHeadsetType(1) }
        cardboardImageView = view.findViewById(R.id.cardboardImageView)
        cardboardImageView.setOnClickListener { presenter.setCurrentHeadsetType(0) }
        daydreamLineView = view.findViewById(R.id.daydreamLineView)
        cardboardLineView = view.findViewById(R.id.cardboardLineView)

        // Both images are registered so pickView can later select either one.
        scaleToggleAnimator = ScaleToggleAnimator(listOf(daydreamImageView, cardboardImageView))
    }

    /**
     * Same setup as the one-argument constructor; any change to the wiring must be made in all
     * three constructors.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_headset_selection, this)
        daydreamImageView = view.findViewById(R.id.daydreamImageView)
        daydreamImageView.setOnClickListener { presenter.setCurrentHeadsetType(1) }
        cardboardImageView = view.findViewById(R.id.cardboardImageView)
        cardboardImageView.setOnClickListener { presenter.setCurrentHeadsetType(0) }
        daydreamLineView = view.findViewById(R.id.daydreamLineView)
        cardboardLineView = view.findViewById(R.id.cardboardLineView)

        scaleToggleAnimator = ScaleToggleAnimator(listOf(daydreamImageView, cardboardImageView))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_headset_selection, this)
        daydreamImageView = view.findViewById(R.id.daydreamImageView)
        daydreamImageView.setOnClickListener { presenter.setCurrentHeadsetType(1) }
        cardboardImageView = view.findViewById(R.id.cardboardImageView)
        cardboardImageView.setOnClickListener { presenter.setCurrentHeadsetType(0) }
        daydreamLineView = view.findViewById(R.id.daydreamLineView)
        cardboardLineView = view.findViewById(R.id.cardboardLineView)

        scaleToggleAnimator = ScaleToggleAnimator(listOf(daydreamImageView, cardboardImageView))
    }

    override fun getBaseView(): HeadsetSelectionLayout {
        return baseView
    }

    override fun createPresenter(): HeadsetSelectionPresenter {
        return HeadsetSelectionPresenter()
    }

    override fun onInvisibleToWindow() {
        super.onInvisibleToWindow()
        scaleToggleAnimator?.stop()
    }

    override fun onGoneToWindow() {
        scaleToggleAnimator?.stop()
        super.onGoneToWindow()
    }

    override fun onDetachedFromWindow() {
        scaleToggleAnimator?.clean()
        // After this, image taps are still wired to the presenter, but pickView and stop do
        // nothing.
        scaleToggleAnimator = null
        super.onDetachedFromWindow()
    }

    // headsetType: 0 = cardboard, 1 = daydream
    override fun setHeadsetType(force: Boolean, headsetType: Int) {
        // A code other than 0 or 1, for example 2, hides both underlines, picks no image and still
        // passes 2 to the listener.
        daydreamLineView.setVisible(headsetType == 1)
        cardboardLineView.setVisible(headsetType == 0)
        when(headsetType) {
            0 -> scaleToggleAnimator?.pickView(force, cardboardImageView)
            1 -> scaleToggleAnimator?.pickView(force, daydreamImageView)
            else -> {}
        }
        listener?.invoke(headsetType)
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    /**
     * Unlike the interface overload, this takes no force flag and goes through the presenter, the
     * same path as an image tap.
     */
    fun setHeadsetType(headsetType: Int){
        presenter.setCurrentHeadsetType(headsetType)
    }

}
