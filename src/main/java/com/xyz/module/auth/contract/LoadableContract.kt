/*
 * Presenter contract whose one call, load, starts a screen's loading.
 */
package com.xyz.module.auth.contract

import com.xyz.base.app.mvp.Presenter

interface LoadableContract : Presenter {
    fun load()
}
