/*
 * Presenter contract for a channel page: it selects a channel, loads a column, refreshes, and
 * reports whether more items are loading. The nested ChannelLifecycle factory picks a presenter
 * for each channel, and callers drive the returned presenter through start, load and release.
 */
package com.callara.vod.contract

import com.callara.vod.presenter2.ChannelLoadPresenter
import com.callara.vod.presenter2.FilterPresenter
import com.xyz.base.app.mvp.Presenter
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column

interface ChannelPresenter : Presenter {
    interface ChannelLifecycle {
        object ChannelPresenterFactory {
            fun createPresenter(
                model: FilterModel,
                view: ColumnView,
                channel: Channel
            ): ChannelLifecycle {
                // DefaultChannel is an object, so this check matches only that single instance; it
                // gets FilterPresenter and every other channel gets ChannelLoadPresenter.
                return if (channel is DefaultChannel) {
                    FilterPresenter(model, view, channel)
                } else {
                    ChannelLoadPresenter(model, view, channel)
                }
            }
        }

        fun start()
        fun load()
        fun release()
    }

    val isLoadingMore: Boolean

    fun selectChannel(channel: Channel)
    fun onStart()
    fun loadColumn(column: Column)

    fun refresh()
}
