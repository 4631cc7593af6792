/*
 * Runs a screen where a code is typed and submitted: a click on the confirm button hands the input
 * text to the presenter that createPresenter builds, an AuthCodePresenter wrapping an
 * AuthPresenter. The overridden view callbacks turn results into UI changes: locking or unlocking
 * the input and button, a success or not-available toast, clearing the input, a loading overlay,
 * and opening the login page two seconds after hideLoading. initViews fills the footer with the
 * version name and MAC address and shows an optional "prompt" intent extra.
 */
package com.xyz.module.auth.ui

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.module.auth.R
import com.xyz.module.auth.account.AuthPresenter
import com.xyz.module.auth.activation.AuthCodePresenter
import com.xyz.module.auth.contract.NavigationContract
import com.xyz.module.auth.contract.LoaderContract
import com.xyz.module.auth.contract.OpenAuthContract
import com.xyz.module.support.toast.ToastHelper

@Route(extras = -1, path = "/auth/page/tv/svc_auth")
class SvcAuthActivity : BaseActivity<LoaderContract.LoaderErrorView>(R.layout.activity_auth),
        NavigationContract.StbGuideScreenView,
        View.OnClickListener {

    // 输入框
    private val edtInput: EditText by lazy { findViewById<EditText>(R.id.edt_input) }

    // 确认按钮
    private val btnConfirm: Button by lazy { findViewById<Button>(R.id.btn_confirm) }

    // 加载控件
    private val llLoading by lazy { findViewById<View>(R.id.ll_loading) }

    // 细节提示
    private val tvPrompt: TextView by lazy { findViewById<TextView>(R.id.tv_prompt) }

    // 版本号
    private val tvFooterVer by lazy { findViewById<TextView>(R.id.tv_footer_ver) }

    // Mac 地址
    private val tvFooterMac by lazy { findViewById<TextView>(R.id.tv_footer_mac) }

    override fun setGuideVisible(visible: Boolean) {
        // Focusability follows the enabled state, so when locked the button can neither be pressed
        // nor take focus.
        btnConfirm.isEnabled = visible
        btnConfirm.isFocusable = visible
        edtInput.isEnabled = visible
    }

    override fun setRetryVisible(visible: Boolean) {
        // True shows the success text and false the code-not-available text; both appear as a
        // toast rather than a view on the page.
        ToastHelper.makeToast(this, getString(if (visible) R.string.auth_success else R.string.auth_code_not_available)).show()
    }

    override fun showLoading() {
        // Only the typed text is cleared here; the loading overlay itself is driven by the
        // two-argument showLoading.
        edtInput.text.clear()
    }

    override fun initViews() {
        val version = AppUtils2.getVersionName(this, packageName)
        // ver_format takes the version name as its single argument, for example "1.2.0".
        tvFooterVer.text = String.format(getText(R.string.ver_format).toString(), version)

        tvFooterMac.text = DeviceIdProvider.getMacAddress()
        btnConfirm.setOnClickListener(this)

        val prompt = intent.getStringExtra("prompt")
        // TextUtils.isEmpty is true for both a missing extra (null) and "", and either case hides
        // the prompt view.
        if (TextUtils.isEmpty(prompt))
            tvPrompt.visibility = View.GONE
        else
            tvPrompt.text = prompt
        setDoubleBackExit(true)
    }

    override fun createPresenter(): LoaderContract.LoaderErrorView {
        return AuthCodePresenter(this, this, AuthPresenter(this))
    }

    override fun hideLoading() {
        // Posting on the decor view runs the jump to the login page on the main thread after 2000
        // ms.
        window.decorView.postDelayed({
            OpenAuthContract.openLoginPage(this@SvcAuthActivity)
        }, 2000)
    }

    override fun onClick(v: View) {
        // The raw input text is sent as typed, including an empty string.
        presenter.submitAuthCode(edtInput.text.toString())
    }

    override fun onStart() {
        super.onStart()
    }

    override fun showLoading(loading: Boolean, message: CharSequence?) {
        // The message argument is not shown; only the overlay's visibility changes.
        llLoading.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
