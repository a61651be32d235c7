/*
 * Shows the onboarding permissions screen as the view half of an MVP pair. Each button click and
 * checkbox change goes to PermissionsPresenter, which calls back through the PermissionsView
 * methods to fill the list, enable the request button, open dialogs or move on. Permission
 * requests carry REQUEST_CODE_PERMISSIONS_VR_ONBOARDING, and only results with that code reach the
 * presenter. The fragment holds just the adapter and the inflated view.
 */
package com.bravebex.onboarding.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.R
import com.bravebex.onboarding.adapters.PermissionsAdapter
import com.bravebex.onboarding.dialogs.ContinueWithoutPermissionsDialog
import com.bravebex.onboarding.dialogs.GoToApplicationInfoDialog
import com.bravebex.onboarding.models.PermissionItem
import com.bravebex.onboarding.presenters.PermissionsPresenter
import com.bravebex.onboarding.views.PermissionsView
import com.bravebex.vr.OnboardingActivity
import org.jetbrains.anko.browse

class PermissionsFragment : BaseMvpFragment<PermissionsView, PermissionsPresenter>(), PermissionsView {
    companion object {
        /**
         * Tags the system permission request so onRequestPermissionsResult can pick out its own
         * results.
         */
        const val REQUEST_CODE_PERMISSIONS_VR_ONBOARDING = 9471

        fun newInstance(): PermissionsFragment {
            return PermissionsFragment()
        }
    }

    /**
     * Assigned only at the end of onViewCreated; reading this lateinit field before then would
     * throw.
     */
    private lateinit var _view : View
    /**
     * Guards setRequestButtonEnable, which does nothing until _view has been assigned.
     */
    private var _viewCreated = false

    override val baseView: PermissionsFragment = this
    override val contentResId: Int
        get() = R.layout.fragment_permissions

    /**
     * Built on first use; the same instance is attached to the RecyclerView and receives the lists
     * from setPermissions.
     */
    private val adapter: PermissionsAdapter by lazy {
        PermissionsAdapter()
    }

    override fun createPresenter(): PermissionsPresenter {
        return PermissionsPresenter()
    }

    /**
     * Wires each control to its presenter handler and marks the view as created last, so
     * button-state calls made during this setup are skipped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.policyButton).apply {
            text = HtmlUtils.fromHtmlToSpanned(getString(R.string.permissions_policy))
            setOnClickListener { presenter.onPolicyButtonClick() }
        }
        view.findViewById<TextView>(R.id.usageButton).apply {
            text = HtmlUtils.fromHtmlToSpanned(getString(R.string.usage_policy))
            setOnClickListener { presenter.onTermsButtonClick() }
        }
        view.findViewById<Button>(R.id.requestButton).setOnClickListener {
            presenter.onRequestButtonClick()
        }
        view.findViewById<Button>(R.id.skipButton).setOnClickListener {
            presenter.onSkipButtonClick()
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@PermissionsFragment.context)
            adapter = this@PermissionsFragment.adapter
        }
        // Checkbox toggles go straight to the presenter, which keeps track of the selection.
        adapter.listener = object : PermissionsAdapter.OnPermissionsSelectionListener {
            override fun onPermissionSelectionChanged(permission: String, checked: Boolean) {
                presenter.onPermissionSelectionChanged(permission, checked)
            }
        }

        view.findViewById<TextView>(R.id.permissionsIntroMessage).text = getString(R.string.permissions_message_single_app)
        _viewCreated = true
        _view = view
    }

    /**
     * Only the permission names are passed on; the grantResults array is not forwarded.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_PERMISSIONS_VR_ONBOARDING) {
            presenter.onPermissionResult(permissions.toList())
        }
    }

    /**
     * Hands the list to the adapter; updatePermissions separately asks the whole list to redraw.
     */
    override fun setPermissions(permissions: List<PermissionItem>) {
        adapter.permissions = permissions
    }

    override fun updatePermissions() {
        adapter.notifyDataSetChanged()
    }

    override fun showContinueDialog() {
        // Shown as a child dialog, tagged with the dialog's class name.
        ContinueWithoutPermissionsDialog().show(
                childFragmentManager,
                ContinueWithoutPermissionsDialog::class.java.canonicalName
        )
    }

    override fun showGoToApplicationInfoDialog() {
        val title = getString(R.string.base_permissions_app_info_dialog_title)
        val content = getString(R.string.base_permissions_app_info_dialog_content)

        GoToApplicationInfoDialog
                .newInstance(title, content)
                .show(childFragmentManager, "go_to_settings_confirmation")
    }

    override fun showTerms() {
        baseActivity?.browse("http://vrapp.example/terms-condition.html")
    }

    override fun showPolicy() {
        baseActivity?.browse("http://vrapp.example/privacy-policy.html")
    }

    /**
     * Called by the presenter, possibly before the view exists, hence the flag check.
     */
    override fun setRequestButtonEnable(enabled: Boolean) {
        if(_viewCreated)
            _view.findViewById<Button>(R.id.requestButton).isEnabled = enabled
    }

    /**
     * Asks through the fragment, so the answer comes back to onRequestPermissionsResult here with
     * the onboarding request code.
     */
    override fun requestPermissions(permissions: List<String>) {
        requestPermissions(permissions.toTypedArray(), REQUEST_CODE_PERMISSIONS_VR_ONBOARDING)
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun openNextFragment() {
        // Outside of onboarding there is no next step, so the host activity is closed
        (baseActivity as? OnboardingActivity)?.onNextFragment() ?: baseActivity?.finish()
    }

    /**
     * Needs the fragment to be attached; the non-null assertion on baseActivity throws otherwise.
     */
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(baseActivity!!, permission)
    }
}
