/*
 * Loads the logged-in user's album page into a FavoriteView and removes albums on request.
 * refreshAlbums checks the network first and then the login. Only when both pass does it subscribe
 * to the model's page stream. The loading indicator follows that subscription's start and end. The
 * subscription joins the inherited disposables, so releasing the presenter cancels it.
 */
package com.callara.vod.presenter

import android.content.Context
import com.callara.vod.contract.AlbumFavoriteView
import com.callara.vod.contract.AlbumListSource
import com.callara.vod.contract.FavoriteView
import com.callara.vod.store.DeviceInfo
import com.callara.vod.ui.widget.ErrorView
import com.callara.vodlib.R
import com.xyz.base.app.rx.RxHelper
import com.xyz.module.auth.AuthManager
import com.xyz.module.vod.album.Album

class AlbumPresenter(context: Context, view: FavoriteView, model: AlbumListSource) :
    DisposablePresenter<FavoriteView, AlbumListSource>(context, view, model), AlbumFavoriteView {

    override fun refreshAlbums() {
        if (DeviceInfo.isNetworkAvailable(context)) {
            val authManager = AuthManager
            if (authManager.isLoggedIn) {
                // A missing login result falls back to uid -1 rather than skipping the request.
                getDisposables().add(model.loadAlbumPage(
                    authManager.loginResult?.getUid() ?: -1
                ).compose(RxHelper.defaultTransformer())
                 .doOnSubscribe { view.showLoading2(true) }
                 .doFinally { view.showLoading2(false) }
                 .subscribe({
                     view.showFavorites(it)
                 }, {
                     // Retry reruns refreshAlbums from the top, so a network or login loss since
                     // the first attempt is checked again.
                     view.showErrorWithRetry(it) {
                         refreshAlbums()
                     }
                 }))
            } else {
                view.showError(Error(String.format("%s", context.getString(R.string.re_login))))
            }
        } else {
            view.showError(ErrorView.NoNetworkConnectionException())
        }
    }

    override fun toggleFavorite(album: Album) {
        // The reload is issued right after the removal call, with no chaining between the two.
        model.removeAlbum(album)
        refreshAlbums()
    }
}
