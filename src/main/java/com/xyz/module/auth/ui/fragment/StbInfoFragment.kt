/*
 * Fills a device information screen backed by a ProfileLoadPresenter. Once the activity is
 * created, the fragment starts a clock, sets the VIP claim's visibility and asks the presenter to
 * load. The presenter then writes results through the InfoScreenView callbacks, each of which
 * looks up its own text view and does nothing when that view is gone. The account button appears
 * only when AuthManager reports a login and credentials were passed in, and it opens AuthManager's
 * account info in the activity.
 */
package com.xyz.module.auth.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.R
import com.xyz.module.auth.activation.ProfileLoadPresenter
import com.xyz.module.auth.contract.LoaderContract.LoaderStateView
import com.xyz.module.auth.contract.NavigationContract.InfoScreenView
import com.xyz.module.auth.model.IpLocation
import com.xyz.module.auth.model.StbCredentials
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.support.view.XyzButton
import com.xyz.module.auth.account.AuthPresenter2
import java.util.Date

@Route(path = "/auth/page/tv/stb_info")
class StbInfoFragment : BaseAuthFragment<LoaderStateView>(R.layout.frag_stb_info), InfoScreenView {

    override fun createPresenter(): LoaderStateView {
        return ProfileLoadPresenter(context!!, this, AuthPresenter2(context!!))
    }

    override fun showError(error: Throwable, onBackPressed: (() -> Unit)?) {
        ToastHelper.makeText(context!!, error.message ?: error.toString()).show()
    }

    override fun showLoading(show: Boolean, loading: CharSequence?) {
        // do nothing
    }

    override fun showProduct(product: String) {
        view?.findViewById<AppCompatTextView>(R.id.tv_model)?.let {
            it.text = product
        }
    }

    /**
     * The version string goes into tv_version.
     */
    override fun showMessage(version: String) {
        view?.findViewById<AppCompatTextView>(R.id.tv_version)?.let {
            it.text = version
        }
    }

    /**
     * Writes the given device id into the device field.
     */
    override fun showPasswordError(deviceId: String) {
        view?.findViewById<AppCompatTextView>(R.id.tv_device)?.let {
            it.text = deviceId
        }
    }

    override fun showAccountInfo(info: IpLocation) {
        view?.findViewById<AppCompatTextView>(R.id.tv_area)?.let {
            it.text = info.getLocationText()
        }

        view?.findViewById<AppCompatTextView>(R.id.tv_ip)?.let {
            it.text = info.getIp()
        }
    }

    override fun showLoginResult(h1: StbCredentials?) {
        view?.findViewById<AppCompatTextView>(R.id.tv_user_account)?.let {
            // Shows "-" when no credentials were passed.
            it.text = h1?.getUsername() ?: "-"
        }
        view?.findViewById<XyzButton>(R.id.btn_account)?.let {
            // The click listener is attached only in the visible case. A hidden button keeps any
            // earlier listener but is GONE, so it cannot be clicked.
            it.visibility = if (AuthManager.isLoggedIn && h1 != null) {
                it.setOnClickListener {
                    activity?.let {
                        AuthManager.showAccountInfo(it)
                    }
                }
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.findViewById<AppCompatTextView>(R.id.tv_time)?.let {
            // The Runnable reposts itself every second. Each run looks up the text view again, so
            // the loop stops once the fragment's view is gone and no repost happens.
            it.post(object : Runnable{
                override fun run() {
                    view?.findViewById<AppCompatTextView>(R.id.tv_time)?.let {
                        // Date.toString uses the default time zone and a fixed English format, not
                        // a localized one.
                        it.text = Date(System.currentTimeMillis()).toString()
                    }
                    view?.findViewById<AppCompatTextView>(R.id.tv_time)?.let {
                        it.postDelayed(this, 1000)
                    }
                }
            })
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_migrate_claim)?.let {
            // Visible only when a login result exists and reports VIP; a null result hides it.
            it.visibility = AuthManager.loginResult?.let { if (it.isVip()) View.VISIBLE else View.GONE } ?: View.GONE
        }
        // Loading starts after the views are set up, so the presenter's callbacks can find their
        // text views.
        getPresenter().load()
    }
}
