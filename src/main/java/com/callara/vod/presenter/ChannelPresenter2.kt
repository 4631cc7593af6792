/*
 * Loads a column's channel list into a ColumnView and keeps at most one per-channel loader alive.
 * Selecting a channel releases the previous loader, then asks a factory for a new one for that
 * channel and loads it. onStart reloads the current loader and refresh starts it again. onRelease
 * cancels the channel-list subscription through the base class and drops the loader.
 */
package com.callara.vod.presenter

import android.content.Context
import com.callara.vod.contract.ChannelPresenter
import com.callara.vod.contract.ChannelPresenter.ChannelLifecycle
import com.callara.vod.contract.ColumnView
import com.callara.vod.contract.FilterModel
import com.callara.vod.presenter2.FilterPresenter
import com.xyz.base.app.rx.RxHelper
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column

class ChannelPresenter2(context: Context,
                        view: ColumnView,
                        model: FilterModel) :
    DisposablePresenter<ColumnView, FilterModel>(context, view, model), ChannelPresenter {

    /**
     * Null until the first selectChannel and again after onRelease; each use is null-safe, so
     * onStart and refresh do nothing then.
     */
    private var currentLoader: ChannelLifecycle? = null

    override fun loadColumn(column: Column) {
        getDisposables().add(model.loadChannels(column)
            .compose(RxHelper.defaultTransformer())
            .doOnSubscribe { view.showLoading2(true) }
            .doFinally { view.showLoading2(false) }.subscribe({
                view.showChannels(it)
            }, {
                it.printStackTrace()
                // Errors go to the view; the loading indicator is still cleared by doFinally.
                view.showLoadError(it)
            }))
    }

    override fun onStart() {
        currentLoader?.load()
    }

    override fun selectChannel(channel: Channel) {
        // Released before replacement so two loaders never act on the shared view at once.
        currentLoader?.release()
        currentLoader = ChannelLifecycle.ChannelPresenterFactory.createPresenter(model, view, channel)
        currentLoader?.load()
    }

    override val isLoadingMore: Boolean
        get() = currentLoader is FilterPresenter

    override fun onRelease() {
        super.onRelease()
        currentLoader?.release()
        currentLoader = null
    }

    override fun refresh() {
        currentLoader?.start()
    }
}
