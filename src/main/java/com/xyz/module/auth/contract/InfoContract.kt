/*
 * View contract for the info page, which receives an AuthCategory, a product list and an app icon;
 * Navigator opens that page through ARouter.
 */
package com.xyz.module.auth.contract

import android.content.Context
import android.graphics.drawable.Drawable
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.auth.model.AuthCategory
import com.xyz.module.auth.model.AuthItem

interface InfoContract : MvpView {
    fun setInfo(info: AuthCategory)
    fun showProducts(products: List<AuthItem>)
    fun showAppIcon(drawable: Drawable)

    companion object Navigator {
        fun openInfoPage(context: Context?) {
            ARouter.getInstance().build("/auth/page/tv/info").navigation(context)
        }
    }
}
