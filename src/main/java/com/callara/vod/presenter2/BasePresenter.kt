/*
 * Fixes the order of a channel presenter's lifecycle and leaves the channel-specific work to
 * subclasses. start hands the channel to onRefresh. load shows the channel detail before calling
 * onLoad. release runs onRelease before dropping view and listener, so subclass cleanup can still
 * reach them.
 */
package com.callara.vod.presenter2

import com.callara.vod.contract.ChannelPresenter
import com.callara.vod.contract.ColumnView
import com.callara.vod.contract.FilterModel
import com.xyz.module.vod.album.Channel

abstract class BasePresenter(
        view: FilterModel?,
        listener: ColumnView?,
        val channel: Channel
) : ChannelPresenter.ChannelLifecycle {

    var view: FilterModel? = view
        private set

    var listener: ColumnView? = listener
        private set

    final override fun start() {
        onRefresh(channel)
    }

    final override fun load() {
        listener?.showChannelDetail(channel)
        onLoad(channel)
    }

    final override fun release() {
        onRelease()
        view = null
        listener = null
    }

    abstract fun onLoad(channel: Channel)

    abstract fun onRefresh(channel: Channel)

    abstract fun onRelease()
}
