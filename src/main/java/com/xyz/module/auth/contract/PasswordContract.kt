/*
 * View contract for the password page, plus a navigator that opens the fixed /auth/page/tv/pwd
 * route.
 */
package com.xyz.module.auth.contract

import android.content.Context
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_ACTIVITY_NO_HISTORY
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.app.mvp.MvpView

interface PasswordContract : MvpView {
    fun setDialogVisible(visible: Boolean)
    fun setPassword(password: String?)
    fun requestPwFocus()
    fun clearInput()
    fun clearPassword()
    fun openNextPage()

    companion object NAVIGATOR {
        fun openPasswordPage(context: Context?, bundle: Bundle?) {
            // Uses the same flag set as the login page: the task is cleared so the password page
            // starts alone and leaves no history. Bundle extras are copied only when the bundle is
            // non-null.
            val card = ARouter.getInstance().build("/auth/page/tv/pwd").withFlags(FLAG_ACTIVITY_NO_HISTORY)
                .addFlags(FLAG_ACTIVITY_NEW_TASK)
                .addFlags(FLAG_ACTIVITY_CLEAR_TASK)
            if (bundle != null) {
                card.with(bundle)
            }
            card.navigation(context)
        }
    }
}
