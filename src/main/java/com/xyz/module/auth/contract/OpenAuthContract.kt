/*
 * Defines the loading and openAuthPage calls that every login view shares, plus the navigator that
 * opens the login page.
 */
package com.xyz.module.auth.contract

import android.content.Context
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_ACTIVITY_NO_HISTORY
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.auth.AuthManager

/**
 * Shared view methods of the login screens; AuthPageView (svc) and AuthPageRouterView (stb) add the
 * members their presenters call.
 */
interface OpenAuthContract : MvpView {
    fun showLoading()
    fun hideLoading()

    fun openAuthPage(reason: String? = null)

    interface AuthPageView : OpenAuthContract {
        fun showMessage(text: String?, visible: Boolean)
        fun setAppIcon(icon: Drawable?)
        fun setLoginSuccess(success: Boolean)
        fun setRetryEnabled(enabled: Boolean)
        fun setAccountName(name: String?)
        fun setAppName(name: String?)
    }

    interface AuthPageRouterView : OpenAuthContract {
        fun showMessage(text: String?, visible: Boolean)
        fun setAppIcon(icon: Drawable?)
        fun setSuccess(success: Boolean)
        fun setRetryVisible(visible: Boolean)
        fun setAppBanner(banner: String?)
        fun setAppName(name: String?)
    }

    companion object NAVIGATOR {
        /**
         * The route comes from AuthManager.loginPagePath, so init must precede this call. NEW_TASK
         * with CLEAR_TASK replaces the whole task with the login page, and NO_HISTORY keeps it out
         * of the back stack once the user leaves it. Both arguments may be null, as in the login
         * interceptor.
         */
        fun openLoginPage(context: Context? = null, bundle: Bundle? = null) {
            val card = ARouter.getInstance().build(AuthManager.loginPagePath)
                .withFlags(FLAG_ACTIVITY_NO_HISTORY).addFlags(FLAG_ACTIVITY_NEW_TASK)
                .addFlags(FLAG_ACTIVITY_CLEAR_TASK)
            // Extras are added only when a bundle is given.
            if (bundle != null) {
                card.with(bundle)
            }
            card.navigation(context)
        }
    }
}
