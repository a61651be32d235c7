/*
 * Every MVP screen can show and hide a progress indicator.
 */
package com.bravebex.main

interface BaseMvpView {
    fun showProgress()
    fun hideProgress()
}
