package com.callara.vod.presenter

import android.content.Context
import com.callara.vod.contract.album.AlbumRecommendModel
import com.callara.vod.contract.album.RecommendListView
import com.callara.vod.contract.album.RecommendView
import com.xyz.base.app.rx.RxHelper
import com.xyz.module.vod.album.Channel

/**
 * Loads the albums of one channel row and hands them to the row; a failed load leaves the row
 * empty.
 */
class ChannelPresenter(context: Context, view: RecommendListView, model: AlbumRecommendModel) :
    DisposablePresenter<RecommendListView, AlbumRecommendModel>(context, view, model), RecommendView {

    override fun showRecommendRequest(channel: Channel) {
        getDisposables().add(
            model.loadRecommendAlbums(channel)
                .compose(RxHelper.defaultTransformer())
                .doOnSubscribe { view.showLoading(true) }
                .doFinally { view.showLoading(false) }
                .subscribe({ view.showRecommendAlbums(it) }, { it.printStackTrace() })
        )
    }
}
