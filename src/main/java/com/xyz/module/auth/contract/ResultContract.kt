package com.xyz.module.auth.contract

import com.xyz.base.app.mvp.Presenter

/**
 * Presenter for a result screen that offers a confirm and a cancel choice.
 */
interface ResultContract : Presenter {
    fun onConfirm()

    fun onCancel()
}
