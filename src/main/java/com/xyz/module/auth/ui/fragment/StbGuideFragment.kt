/*
 * Shows a guide screen with two focusable entries, one leading to recovery and one to
 * authentication, both through NavigationContract.NAVIGATOR. It records which view had focus when
 * the screen pauses and gives that view focus again on resume, so returning from either page lands
 * on the same entry. An ActivationInfoPresenter is created for the screen, and errors appear as
 * toasts.
 */
package com.xyz.module.auth.ui.fragment

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.module.auth.R
import com.xyz.module.auth.account.AuthPresenter2
import com.xyz.module.auth.activation.ActivationInfoPresenter
import com.xyz.module.auth.contract.LoaderContract.LoaderMarker
import com.xyz.module.auth.contract.NavigationContract
import com.xyz.module.auth.contract.NavigationContract.InfoScreenRouter
import com.xyz.module.support.toast.ToastHelper

@Route(path = "/auth/page/tv/stb_guide")
class StbGuideFragment : BaseAuthFragment<LoaderMarker>(R.layout.frag_stb_guide), InfoScreenRouter {

    private fun findAuthContainer(): FocusableItemContainer? =
        view?.findViewById(R.id.fic_auth)

    private fun findRecoveryContainer(): FocusableItemContainer? =
        view?.findViewById(R.id.fic_recovery)

    /**
     * Id of the view that had focus at the last pause. It stays View.NO_ID until the first onPause
     * records a focused view, and a focused view without an id also stores NO_ID.
     */
    private var lastFocusId: Int = View.NO_ID

    override fun showLoading(show: Boolean, loading: CharSequence?) {
    }

    override fun showError(error: Throwable, onBackPressed: (() -> Unit)?) {
        ToastHelper.makeText(context!!, error.message ?: error.toString()).show()
    }

    override fun onResume() {
        super.onResume()
        // findViewById searches the whole fragment view, so the id must be unique in the layout
        // for focus to land on the intended entry.
        view?.findViewById<View>(lastFocusId)?.requestFocus()
    }

    override fun onPause() {
        super.onPause()
        view?.findFocus()?.let {
            lastFocusId = it.id
        }
    }

    override fun createPresenter(): LoaderMarker {
        return ActivationInfoPresenter(context!!, this, AuthPresenter2(context!!))
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // Added on each onViewCreated; it fires for focus changes anywhere in this view's window.
        v.viewTreeObserver.addOnGlobalFocusChangeListener { _, _ ->
            onFocusChanged()
        }

        findRecoveryContainer()?.setOnClickListener {
            navigateToRecovery()
        }
        findAuthContainer()?.setOnClickListener {
            navigateToAuth()
        }

        onFocusChanged()
    }

    private fun onFocusChanged() {
    }

    private fun navigateToRecovery() {
        // Navigation is skipped silently when the fragment is no longer attached to an activity.
        activity?.let {
            NavigationContract.NAVIGATOR.navigateToRecovery(it)
        }
    }

    private fun navigateToAuth() {
        activity?.let {
            NavigationContract.NAVIGATOR.navigateToAuth(it)
        }
    }
}
