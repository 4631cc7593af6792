package com.xyz.module.auth.contract

import com.xyz.base.app.mvp.Presenter

/**
 * Presenter of the password page: checks the password, or changes it.
 */
interface StatusContract : Presenter {
    fun verifyPassword(password: String?)

    fun changePassword(oldPassword: String?, newPassword: String?)
}
