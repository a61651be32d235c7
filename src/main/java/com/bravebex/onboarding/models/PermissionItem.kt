/*
 * Holds one permission with its title, explanation and checked flag, which defaults to true.
 */
package com.bravebex.onboarding.models

data class PermissionItem(val permission: String, val title: String, val causeExplanation: String, var checked: Boolean = true)
