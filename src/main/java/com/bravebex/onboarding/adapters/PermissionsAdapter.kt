/*
 * Shows each permission item as a row with its title, explanation and checkbox, and passes row
 * taps to a listener instead of changing any state itself. On a tap the listener gets the item's
 * permission string and the opposite of its current checked flag. The checkbox only changes on
 * screen once the caller assigns a new permissions list, which rebinds every row.
 */
package com.bravebex.onboarding.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.bravebex.main.R
import com.bravebex.onboarding.models.PermissionItem

class PermissionsAdapter : RecyclerView.Adapter<PermissionsAdapter.BaseViewHolder>() {
    var listener: OnPermissionsSelectionListener? = null

    var permissions: List<PermissionItem> = emptyList()
        set(value) {
            field = value
            // Rebinds every row, because the new list can differ in both size and content from the
            // old one.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = permissions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder
            = BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_permission, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = permissions[position]
        with(holder.itemView) {
            val titleTextView = findViewById<TextView>(R.id.titlePermission)
            val descriptionTextView = findViewById<TextView>(R.id.descriptionPermission)
            val checkBox = findViewById<AppCompatCheckBox>(R.id.checkBox)
            titleTextView.text = item.title
            descriptionTextView.text = item.causeExplanation
            checkBox.isChecked = item.checked
            // The checkbox can't take clicks, so the whole row is the only tap target and the box
            // only shows the bound state.
            checkBox.isClickable = false
        }
        with(holder) {
            itemView.setOnClickListener {
                // Uses the item captured at bind time, so an item with checked = true reports
                // false, and it keeps reporting false until a new list is bound.
                listener?.onPermissionSelectionChanged(item.permission, !item.checked)
            }
        }
    }

    class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface OnPermissionsSelectionListener {
        fun onPermissionSelectionChanged(permission: String, checked: Boolean)
    }
}
