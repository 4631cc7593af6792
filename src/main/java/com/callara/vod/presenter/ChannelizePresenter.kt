/*
 * Fetches a column's channels, turns each into an Indicator for the view, and in showIndicators
 * loads every channel's albums, groups them and shows the result. Both methods turn the view's
 * second loading indicator on at subscribe. On failure they give the view a retry action that
 * reruns the same method with the same arguments. Each subscription goes into getDisposables() so
 * the base presenter can dispose of it.
 */
package com.callara.vod.presenter

import android.content.Context
import android.util.Log
import com.callara.vod.contract.AlbumDataSource
import com.callara.vod.contract.ChannelIndicatorView
import com.callara.vod.contract.IndicatorView
import com.callara.vod.entity.Indicator
import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import io.reactivex.Flowable

class ChannelizePresenter(context: Context, view: ChannelIndicatorView, model: AlbumDataSource) : DisposablePresenter<ChannelIndicatorView, AlbumDataSource>(context, view, model), IndicatorView {

    override fun showIndicators(indicators: List<Indicator>, channels: List<Channel>) {
        super<IndicatorView>.showIndicators(indicators, channels)
        // flatMap merges the album streams of the channels as they arrive, so list order can
        // differ from channel order, and one failing channel fails the whole list.
        val disposable = Flowable.fromIterable(channels)
                .doOnSubscribe { view.showLoading2(true) }
                .flatMap { model.fetchChannelAlbums(it) }
                .toList()
                .map(ChannelGrouper)
                .doOnError(ChannelErrorLogger)
                .subscribe({
                    Logger.j("result is $it")
                    view.showChannelContent(indicators, channels, it)
                    // Loading is hidden here and on the error path before the error is shown.
                    view.showLoading2(false)
                }) {
                    view.showLoading2(false)
                    view.showError(it) {
                        // Retry reloads the albums of every channel, not only the one that failed.
                        showIndicators(indicators, channels)
                    }
                }
        getDisposables().add(disposable)
    }


    override fun showSelectedVideo(column: Column) {
        val disposable = model
                .fetchChannels(column)
                .doOnSubscribe { view.showLoading2(true) }
                .subscribe({ channels ->
                    Log.d("ChannelizeContent", "onSuccess() called with: channels = [$channels]")
                    val indicators = channels.map {
                        val indicator = Indicator()
                        indicator.name = it.name
                        indicator.channelId = it.channelId
                        indicator.indicatorIcon = it.poster
                        indicator
                    }
                    view.showIndicators(indicators, channels)
                }){
                    view.showError(it) {
                        // On this path loading stays on until the retry action runs.
                        view.showLoading2(false)
                        showSelectedVideo(column)
                    }
                }
        getDisposables().add(disposable)
    }
}
