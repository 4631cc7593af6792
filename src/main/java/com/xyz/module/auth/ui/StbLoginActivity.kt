/*
 * Implements the set-top-box login screen. Its overridden view methods let the presenter built in
 * createPresenter show the app name, icon, version, progress text and retry panel, and a scale
 * animation. Calling hideLoading schedules navigation to AuthManager.mainPagePath one second
 * later. That navigation carries the launch extras and any stored loginResult. As in
 * StarterActivity, the navigation runs at once only when this activity is current; otherwise it
 * waits in pendingAction2 until onResume.
 */
package com.xyz.module.auth.ui

import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.utils.AppUtils
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.R
import com.xyz.module.auth.account.StbLoginPresenter
import com.xyz.module.auth.activation.LoginPresenter2
import com.xyz.module.auth.contract.OpenAuthContract
import com.xyz.module.auth.contract.ResultContract
import com.xyz.module.auth.view.XyzInfoView
import android.widget.LinearLayout
import android.widget.ProgressBar

@Route(path = "/auth/page/tv/stb_login", extras = -1)
class StbLoginActivity : BaseLoginActivity<ResultContract>(R.layout.activity_stb_login),
    OpenAuthContract.AuthPageRouterView {
    private var pendingAction2: (() -> Unit)? = null

    /**
     * These lookups are lazy and cache their first result. Reading one before the content view
     * exists would store null permanently.
     */
    private val logoIcon by lazy { findViewById<AppCompatImageView>(R.id.ic_login_icon) }
    private val loginText by lazy { findViewById<AppCompatTextView>(R.id.tv_login_text) }
    private val footerVersion by lazy { findViewById<AppCompatTextView>(R.id.tv_footer_ver) }
    private val footerMac by lazy { findViewById<AppCompatTextView>(R.id.tv_footer_mac) }
    private val loadingText by lazy { findViewById<AppCompatTextView>(R.id.tv_loading_txt) }
    private val loadingProgress by lazy { findViewById<ProgressBar>(R.id.pb_loading_progress) }
    private val animContainer by lazy { findViewById<LinearLayout>(R.id.ll_anim_container) }
    private val infoView by lazy { findViewById<XyzInfoView>(R.id.xiv_info) }

    override fun hideLoading() {
        // isCurrentActivity is checked when the 1000 ms delay ends, not when hideLoading is
        // called.
        window.decorView.postDelayed({
            val action: () -> Unit = {
                val authManager = AuthManager
                ARouter.getInstance().build(authManager.mainPagePath).run {
                    with(intent.extras)
                    // If no result was stored, the main page opens with only the launch extras.
                    authManager.loginResult?.let {
                        withSerializable("loginResult", it)
                    }
                    navigation(this@StbLoginActivity)
                }
            }
            if (AppUtils.isCurrentActivity(this)) action()
            else pendingAction2 = action
        }, 1000)
    }

    override fun createPresenter(): ResultContract {
        return LoginPresenter2(this, this, StbLoginPresenter(this))
    }

    override fun setAppName(text: String?) {
        loginText.text = text
    }

    override fun setAppBanner(ver: String?) {
        // The ver_format string receives ver as its argument. A null ver is formatted as the text
        // "null".
        val verText = String.format(getText(R.string.ver_format).toString(), ver)
        footerVersion.text = verText
    }

    override fun showMessage(txt: String?, visible: Boolean) {
        // The visible flag drives only the progress bar; the text is replaced in both cases.
        loadingProgress.isVisible = visible
        loadingText.text = txt
    }
    override fun setAppIcon(drawable: Drawable?) {
        // A null drawable keeps the icon that is already shown.
        drawable?.let {
            logoIcon.setImageDrawable(drawable)
        }
    }

    override fun setRetryVisible(visible: Boolean) {
        infoView.isVisible = visible
    }

    override fun setSuccess(focused: Boolean) {
        // Focus grows the container to 1.1 and unfocus returns it to 1.0, each over 2000 ms. A new
        // call replaces a running animation from the current scale.
        if (focused) {
            animContainer.animate()
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setInterpolator(FastOutSlowInInterpolator())
                .setDuration(2000)
                .start()
        } else {
            animContainer.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setInterpolator(FastOutSlowInInterpolator())
                .setDuration(2000)
                .start()
        }
    }

    override fun onResume() {
        super.onResume()
        // This uses the same copy-then-clear order as StarterActivity, so a parked navigation runs
        // at most once.
        val action = pendingAction2
        pendingAction2 = null
        action?.invoke()
    }
}
