/*
 * Loads recommendations for the chosen album and passes the result to the page view. A loading
 * indicator is shown while the request runs. The subscription joins the inherited disposable set,
 * so it ends with the presenter.
 */
package com.callara.vod.presenter

import android.content.Context
import com.callara.vod.contract.AlbumActionView
import com.callara.vod.contract.AlbumPageView
import com.callara.vod.contract.RecommendModel
import com.xyz.module.vod.album.Album
import io.reactivex.functions.Consumer

class AlbumPresenter2(context: Context, view: AlbumPageView, model: RecommendModel) :
    DisposablePresenter<AlbumPageView, RecommendModel>(context, view, model), AlbumActionView {

    @Suppress("CheckResult")
    override fun onAlbumSelected(album: Album) {
        val disposable = model!!.loadRecommendations(album)
            .doOnSubscribe {
                view!!.showLoading2(true)
            }
            .doOnTerminate {
                // doOnTerminate runs on both success and error, so loading is cleared either way.
                view!!.showLoading2(false)
            }.subscribe(Consumer { subject->
                view!!.onItemSelected(subject)
            }, Consumer { error->
                view!!.showError(error)
            })
        getDisposables().add(disposable)
    }
}
