package com.callara.vod.presenter

import android.content.Context
import com.callara.vod.contract.AlbumPresenter
import com.callara.vod.contract.ColumnDetailView
import com.callara.vod.contract.HistoryModel
import com.callara.vod.store.DeviceInfo
import com.xyz.base.app.rx.RxHelper
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.SeasonInfo

/**
 * 专辑详情: loads an album's details, seasons, recommendations, favourite state and play history
 * for the detail pages.
 */
class AlbumDetailPresenter(context: Context, view: ColumnDetailView, model: HistoryModel) :
    DisposablePresenter<ColumnDetailView, HistoryModel>(context, view, model), AlbumPresenter {

    private var album: Album? = null

    /**
     * Loads the page of [album]: its details, then the season list with the last chosen season,
     * the favourite state, the play history and the recommendations.
     */
    override fun onAlbumClick(album: Album) {
        this.album = album
        getDisposables().add(model.loadAlbumInfo(album)
            .doOnSubscribe { view.showLoading(true) }
            .doFinally { view.showLoading(false) }
            .subscribe({ detail ->
                view.showContentView()
                view.showVideo(detail)
                loadSeasons(detail)
                loadFavorite(detail)
                onFavoriteClick()
            }, { err ->
                view.showEmptyView()
                if (DeviceInfo.isNetworkAvailable(context)) {
                    // the server has no such album (any more)
                    view.showAlbum(album)
                } else {
                    view.showNoNetwork()
                    view.showError(err) { onAlbumClick(album) }
                }
            }))
        getDisposables().add(model.loadRelatedAlbums(album)
            .compose(RxHelper.defaultTransformer())
            .subscribe({
                view.setLoading(it.isNotEmpty())
                view.showAlbums(it)
            }, {
                view.setLoading(false)
            }))
    }

    /**
     * The season list is shown once the saved season is known, so that the list opens on it, or
     * else on the opened album's own season.
     */
    private fun loadSeasons(detail: Album2) {
        getDisposables().add(model.loadVideo(detail)
            .compose(RxHelper.defaultTransformer())
            .subscribe({
                view.showPlayRecords(detail.seasons)
                view.showPlayRecord(it)
            }, {
                // no season chosen before
                view.showPlayRecords(detail.seasons)
                detail.seasons.firstOrNull { it.albumId == detail.albumId }?.let { view.showPlayRecord(it) }
            }))
    }

    private fun loadFavorite(detail: Album2) {
        // toggleFavorite answers whether the album is among the favourites
        getDisposables().add(model.toggleFavorite(detail)
            .compose(RxHelper.defaultTransformer())
            .subscribe({
                view.setVisible(it)
                view.setActionEnabled(true)
                view.setFavorite(true)
            }, {
                view.setActionEnabled(false)
            }))
    }

    /**
     * A season was chosen: it is remembered for the album and its details replace the shown ones.
     */
    override fun onPlayRecordLoaded(record: SeasonInfo) {
        // No early return for the season already shown: AlbumDetailActivity releases its player
        // before this call, so the chosen season is always loaded again.
        model.savePlayRecord(record)
        getDisposables().add(model.loadPlayRecord(record)
            .subscribe({
                view.showVideo(it)
                onFavoriteClick()
            }, {
                view.showError(it) { onPlayRecordLoaded(record) }
            }))
    }

    /**
     * Reloads the play history of the album and shows the episode last watched.
     */
    override fun onFavoriteClick() {
        val album = album ?: return
        getDisposables().add(model.loadAlbumHistory(album)
            .compose(RxHelper.defaultTransformer())
            .subscribe({ history ->
                val episode = view.getCurrentVideo()?.episodes?.firstOrNull { it.id == history.albumSourceId }
                if (episode != null) {
                    view.checkHistorySource(history, episode)
                } else {
                    view.hideLoading()
                }
            }, {
                view.hideLoading()
            }))
    }

    /**
     * Removes the shown album from the favourites (isFavorite deletes it).
     */
    override fun onReload() {
        val detail = view.getCurrentVideo() ?: return
        view.setFavorite(false)
        getDisposables().add(model.isFavorite(detail)
            .compose(RxHelper.defaultTransformer())
            .doFinally { view.setFavorite(true) }
            .subscribe({
                view.setVisible(false)
                view.setPlaying(true)
            }, {
                view.setPlaying(false)
            }))
    }

    /**
     * Adds the shown album to the favourites (checkCollected stores it).
     */
    override fun onRefreshClick() {
        val detail = view.getCurrentVideo() ?: return
        view.setFavorite(false)
        getDisposables().add(model.checkCollected(detail)
            .compose(RxHelper.defaultTransformer())
            .doFinally { view.setFavorite(true) }
            .subscribe({
                view.setVisible(true)
                view.setFavoriteState(true)
            }, {
                view.setFavoriteState(false)
            }))
    }
}
