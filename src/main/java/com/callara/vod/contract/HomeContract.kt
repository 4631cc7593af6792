/*
 * Presenter contract for the home page: load content, retry after a failure, and refresh.
 */
package com.callara.vod.contract

import com.xyz.base.app.mvp.Presenter

interface HomeContract : Presenter {
    fun loadContent()
    fun onRetry()
    fun onRefresh()
}
