package com.xyz.module.auth.contract

import com.xyz.base.app.mvp.Model

/**
 * Model holding the saved password and the device id that serves as the alternate one.
 */
interface CodeContract : Model {
    fun getDeviceId(): String
    fun savePassword(password: String?)
    fun getSavedPassword(): String
}
