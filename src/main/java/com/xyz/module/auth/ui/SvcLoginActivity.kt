/*
 * Runs a TV login screen whose presenter, a LoginPresenter wrapping an AuthPresenter, pushes state
 * into the view callbacks: icon, app name, version footer, progress text, retry panel and a scale
 * animation. When loading ends, hideLoading waits one second and then routes to
 * AuthManager.mainPagePath, passing along this intent's extras and any login result. If the
 * activity is not in front at that moment, the navigation is stored in pendingAction and onResume
 * runs it.
 */
package com.xyz.module.auth.ui

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.utils.AppUtils
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.R
import com.xyz.module.auth.account.AuthPresenter
import com.xyz.module.auth.activation.LoginPresenter
import com.xyz.module.auth.contract.OpenAuthContract
import com.xyz.module.auth.contract.ResultContract
import com.xyz.module.auth.view.XyzInfoView

@Route(extras = -1, path = "/auth/page/tv/svc_login")
class SvcLoginActivity : BaseLoginActivity<ResultContract>(R.layout.activity_svc_login), OpenAuthContract.AuthPageView {

    // 登录图标
    private val icLoginIcon by lazy { findViewById<AppCompatImageView>(R.id.ic_login_icon) }
    // 登录文字
    private val tvLoginText by lazy { findViewById<AppCompatTextView>(R.id.tv_login_text) }
    // 版本号
    private val tvFooterVer by lazy { findViewById<AppCompatTextView>(R.id.tv_footer_ver) }
    // Mac 地址
    private val tvFooterMac by lazy { findViewById<AppCompatTextView>(R.id.tv_footer_mac) }
    // 加载提示
    private val tvLoadingTxt by lazy { findViewById<AppCompatTextView>(R.id.tv_loading_txt) }
    // 进度条
    private val pbLoadingProgress by lazy { findViewById<ProgressBar>(R.id.pb_loading_progress) }
    // 动画容器
    private val llAnimContainer by lazy { findViewById<LinearLayout>(R.id.ll_anim_container) }
    // 信息面板
    private val xivInfo: XyzInfoView by lazy { findViewById<XyzInfoView>(R.id.xiv_info) }

    /**
     * Hides no views itself. It schedules the jump to the main page 1000 ms later, posted on the
     * decor view.
     */
    override fun hideLoading() {
        window.decorView.postDelayed({
            val action = {
                val postcard = ARouter.getInstance().build(AuthManager.mainPagePath).with(intent.extras)
                if (AuthManager.loginResult != null) {
                    // Receivers read the login result under the key "loginResult".
                    postcard.withSerializable("loginResult", AuthManager.loginResult)
                }
                postcard.navigation(this)
                Unit
            }
            // If AppUtils does not report this activity as current, the action is deferred. A
            // later deferral replaces any earlier one.
            if (AppUtils.isCurrentActivity(this))
                action()
            else
                pendingAction = action
        }, 1000)
    }

    /**
     * Despite the name, this fills the version footer through the ver_format template. A null
     * version is formatted as the text "null".
     */
    override fun setAccountName(version: String?) {
        tvFooterVer.text = String.format(getText(R.string.ver_format).toString(), version)
    }

    /**
     * The flag only toggles the progress bar. The text is always replaced.
     */
    override fun showMessage(text: String?, visible: Boolean) {
        pbLoadingProgress.visibility = if (visible) View.VISIBLE else View.GONE
        tvLoadingTxt.text = text
    }

    override fun setAppName(text: String?) {
        tvLoginText.text = text
    }

    /**
     * A null icon leaves the current image as it is.
     */
    override fun setAppIcon(icon: Drawable?) {
        if (null == icon) {
            return
        }
        icLoginIcon.setImageDrawable(icon)
    }

    override fun createPresenter(): ResultContract {
        return LoginPresenter(this, this, AuthPresenter(this))
    }

    /**
     * The scale targets are absolute, 1.1 or 1.0, so repeated calls do not compound. Each call
     * starts a new 2000 ms animation.
     */
    override fun setLoginSuccess(enlarged: Boolean) {
        if (enlarged) {
            llAnimContainer.animate().scaleX(1.1f).scaleY(1.1f).setInterpolator(
                    FastOutSlowInInterpolator()).setDuration(2000).start()
        } else {
            llAnimContainer.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(
                    FastOutSlowInInterpolator()).setDuration(2000).start()
        }
    }

    override fun setRetryEnabled(visible: Boolean) {
        if (visible) {
            xivInfo.visibility = View.VISIBLE
        } else {
            xivInfo.visibility = View.GONE
        }
    }

    /**
     * Clears the field before invoking it, so a stored navigation runs at most once.
     */
    override fun onResume() {
        super.onResume()
        if (pendingAction != null) {
            val action = pendingAction!!
            pendingAction = null
            action()
        }
    }

    /**
     * 页面不在前台时暂存的跳转 Action，在 onResume 时执行
     */
    private var pendingAction: (() -> Unit)? = null
}
