/*
 * ARouter interceptor at priority 1 that holds back navigation until a session exists. process
 * lets the route continue when its extra is -1 or AuthManager has a login result; otherwise it
 * interrupts the route and opens the configured login page.
 */
package com.xyz.module.auth

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.xyz.base.utils.Logger
import com.xyz.module.auth.contract.OpenAuthContract

@Interceptor(name = "login", priority = 1)
class LoginInterceptorImpl : IInterceptor {
    override fun init(context: Context) {
        Logger.info("路由登录拦截器初始化成功")
    }

    override fun process(postcard: Postcard, callback: InterceptorCallback) {
        if (postcard.extra == -1 || AuthManager.isLoggedIn) {
            callback.onContinue(postcard)
        } else {
            callback.onInterrupt(null)
            OpenAuthContract.openLoginPage()
        }
    }
}
