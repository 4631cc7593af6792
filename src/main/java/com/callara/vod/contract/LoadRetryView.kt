/*
 * Presenter contract that shows or hides the load-error state.
 */
package com.callara.vod.contract

import com.xyz.base.app.mvp.Presenter

interface LoadRetryView : Presenter {
    fun showLoadError()

    fun hideLoadError()
}
