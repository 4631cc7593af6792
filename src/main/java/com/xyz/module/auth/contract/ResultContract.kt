package com.xyz.module.auth.contract

import com.xyz.base.app.mvp.Presenter

/**
 * Presenter of a login screen: app info first, then the login once permissions are granted.
 */
interface ResultContract : Presenter {
    fun loadAppInfo()

    fun login()
}
