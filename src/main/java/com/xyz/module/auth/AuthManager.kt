/*
 * Holds the auth module's process-wide configuration and login state. init loads product ids, page
 * routes and flags from resources, builds two ARouter page openers and starts AuthService, and it
 * must run before any lateinit value is read. Assigning loginResult reschedules the expiry pages
 * on a main-looper Handler. checkState compares a session's products with the configured ones.
 */
package com.xyz.module.auth

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.utils.Logger
import com.xyz.base.utils.TextUtils2.getString2
import com.xyz.module.auth.account.AccountManager
import com.xyz.module.auth.model.AuthSession
import com.xyz.module.auth.model.AuthState
import com.xyz.module.auth.ui.AuthService
import com.xyz.module.support.dialog.MessageDialog
import com.xyz.module.support.window.WindowMonitor
import java.util.concurrent.TimeUnit

object AuthManager {
    /**
     * When it is set and returns non-null, its single value replaces the resource product list in
     * products.
     */
    private var productProvider: (() -> String?)? = null

    lateinit var appPassword: String
        private set

    /**
     * 主页面
     */
    lateinit var mainPagePath: String
        private set

    /**
     * 登录页面
     */
    lateinit var loginPagePath: String
        private set

    /**
     * 激活页面
     */
    lateinit var authPagePath: String
        private set

    lateinit var bannedCsCode: String
        private set
    lateinit var bannedCsProduct: String
        private set

    private var productList: Array<String> = emptyArray()

    /**
     * 是否在被封页面显示激活按钮
     */
    var showAuthBtnInBannedPage = false
        private set

    private var enableAlmostExpired = false
    /**
     * The setter cancels any pending expiry pages and schedules new ones for the new session;
     * assigning null only cancels.
     */
    var loginResult: AuthSession? = null
        set(value) {
            field = value
            scheduleExpiryChecks(value)
        }

    /**
     * 即将过期页面跳转的方法
     *
     * @return 是否跳转到即将过期页面成功
     */
    private var almostExpiredOpener: (() -> Boolean)? = null

    /**
     * 已过期页面跳转的方法
     *
     * @return 是否跳转到过期页面成功
     */
    private var expiredOpener: (() -> Boolean)? = null

    /**
     * Example: a provider returning "p1" gives ["p1"]; no provider, or a null result, gives the
     * R.array.products list.
     */
    val products: Array<String>
        get() = productProvider?.invoke()?.let { arrayOf(it) } ?: productList

    /**
     * Throws IndexOutOfBoundsException when products is empty.
     */
    val firstProduct: String
        get() = products[0]

    val otherProducts: Array<String>
        get() = products.sliceArray(1 until products.size)

    val isLoggedIn: Boolean
        get() = loginResult != null

    /**
     * Bound to the main looper, so both expiry runnables run on the UI thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private object ExpiredPageRunnable : Runnable {
        override fun run() {
            Logger.info("Start auth expired activity >>> ${expiredOpener?.invoke()}")
        }
    }

    private object AlmostExpiredPageRunnable : Runnable {
        override fun run() {
            Logger.info("Start auth almost expired activity >>> ${almostExpiredOpener?.invoke()}")
        }
    }

    private fun scheduleExpiryChecks(loginResult: AuthSession?) {
        // Clears every pending callback on this handler, so a new or null session never leaves the
        // previous session's pages queued.
        mainHandler.removeCallbacksAndMessages(null)

        loginResult?.let {
            // Expire time is read as seconds: 86400 gives 86,400,000 ms, one day, which also falls
            // under the three-day limit of 259,200,000 ms.
            val delay = it.getExpireTime() * 1000L

            if (delay > 0) {
                mainHandler.postDelayed(ExpiredPageRunnable, delay)
                Logger.info("Auth expired will shown after >>> ${delay}ms")
            } else Logger.warn("Delay < 0, would not shown expired activity")

            // 剩余不足三天时显示即将过期页面
            if (enableAlmostExpired && delay < TimeUnit.DAYS.toMillis(3)) {
                // Fires ten seconds after scheduling, whatever time remains; a zero or negative
                // delay also passes the three-day check.
                mainHandler.postDelayed(AlmostExpiredPageRunnable, 10_000)
            }
        }
    }

    /**
     * A missing app_password resource yields an empty string; any other missing resource makes
     * Resources throw and leaves the later fields unset.
     */
    fun init(application: Application, productProvider: (() -> String?)?) {
        // 加载产品编码
        this.productProvider = productProvider
        application.resources.run {
            // 先加载产品编码
            productList = getStringArray(R.array.products)

            // 加载密码，读取失败时为空
            runCatching { appPassword = getString(R.string.app_password) }.onFailure { appPassword = "" }
            // 加载页面路径
            mainPagePath = getString(R.string.main_page)
            loginPagePath = getString(R.string.login_page)
            authPagePath = getString(R.string.auth_page)
            // 加载被封配置
            bannedCsCode = getString(R.string.banned_cs_code)
            bannedCsProduct = getString(R.string.banned_cs_product)
            // 加载被封界面显示信息配置
            showAuthBtnInBannedPage = getBoolean(R.bool.show_auth_btn_in_banned_page)
            enableAlmostExpired = getBoolean(R.bool.enable_show_almost_expired)
        }

        // Both openers navigate from the application context, hence FLAG_ACTIVITY_NEW_TASK. They
        // open the same route with what 0 or 3 and no transition animation, and they report false
        // only when navigation throws.
        expiredOpener = {
            try {
                ARouter.getInstance()
                    .build("/auth/page/tv/empty")
                    .withFlags(FLAG_ACTIVITY_NEW_TASK)
                    .withInt("what", 0)
                    .withTransition(0, 0)
                    .navigation(application)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        almostExpiredOpener = {
            try {
                ARouter.getInstance()
                    .build("/auth/page/tv/empty")
                    .withFlags(FLAG_ACTIVITY_NEW_TASK)
                    .withInt("what", 3)
                    .withTransition(0, 0)
                    .navigation(application)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        WindowMonitor.register(application)
        application.startService(Intent(application, AuthService::class.java))
    }

    fun checkState(loginResult: AuthSession): AuthState {
        // Every configured product must appear in the session with validDays > 0. The first miss
        // returns NOT_MATCH from checkState directly, and an empty products list gives OK.
        // Example: products [a, b] with a=5 days and b=0 gives NOT_MATCH.
        return products.fold(AuthState.OK) { acc, name ->
            if (loginResult.getProducts().orEmpty().any { it.getId() == name && it.getValidDays() > 0 })
                acc else return AuthState.NOT_MATCH
        }
    }

    /**
     * Shows the username and password in a cancelable dialog; returns false without showing
     * anything when context is not an Activity or no account is stored.
     */
    fun showAccountInfo(context: Context): Boolean {
        if (context !is Activity)
            return false

        val account = AccountManager.getAccount() ?: return false
        val message = "${R.string.account.getString2(context)}:    " +
            "${account.getUsername()}\n${R.string.password.getString2(context)}:    " +
            account.getPassword()

        MessageDialog.create(context).apply {
            setTitle(R.string.account)
            setMessage(message)
            setCancelable(true)
        }.build().show()

        return true
    }
}
