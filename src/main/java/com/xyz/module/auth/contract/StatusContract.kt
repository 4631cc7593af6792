package com.xyz.module.auth.contract

import com.xyz.base.app.mvp.Presenter

/**
 * Presenter that takes status updates with a message, or a status alone.
 */
interface StatusContract : Presenter {
    fun updateStatus(status: String, message: String)

    fun onStatus(status: String)
}
