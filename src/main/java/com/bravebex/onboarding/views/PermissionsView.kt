/*
 * The permission screen lists permission items and requests chosen permissions. It also shows the
 * continue and app-info dialogs, terms and policy, and opens the next screen.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView
import com.bravebex.onboarding.models.PermissionItem

interface PermissionsView : BaseMvpView {
    fun setPermissions(permissions: List<PermissionItem>)
    fun updatePermissions()
    fun showContinueDialog()
    fun showGoToApplicationInfoDialog()
    fun showTerms()
    fun showPolicy()
    fun setRequestButtonEnable(enabled: Boolean)
    fun requestPermissions(permissions: List<String>)
    fun openNextFragment()
    fun shouldShowRequestPermissionRationale(permission: String): Boolean
}
