/*
 * View contract for an album detail page covering favorite state, play records, album and video
 * display, loading, empty and no-network states. checkHistorySource, resetHistory and hideLoading
 * have empty default bodies, so implementers may leave them out. The ROUTER companion opens the
 * detail activity through ARouter and passes the album as a serializable "album" extra.
 */
package com.callara.vod.contract

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.callara.vod.VodAppState
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.AlbumHistory
import com.xyz.module.vod.album.SeasonInfo

interface ColumnDetailView : MvpView {
    fun setFavoriteState(favorite: Boolean)
    fun showPlayRecords(records: List<SeasonInfo>)
    fun showNoNetwork()
    fun showAlbums(children: List<Album>)
    fun showAlbum(album: Album)
    fun setFavorite(favorite: Boolean)
    fun setLoading(loading: Boolean)
    fun showEmptyView()

    /**
     * Brings back what showEmptyView hid, once details have loaded.
     */
    fun showContentView()
    fun getCurrentVideo(): Album2?
    fun showVideo(video: Album2)

    fun checkHistorySource(
        history: AlbumHistory,
        albumSource: Album2.Episode
    ) {
    }

    fun setActionEnabled(enable: Boolean)
    fun setPlaying(playing: Boolean)

    fun resetHistory() {}

    fun setVisible(visible: Boolean)
    fun showTitle(title: String)

    fun hideLoading() {}
    fun showPlayRecord(record: SeasonInfo)

    companion object ROUTER {
        // The path is read from the private "config" preferences on every call. A null, empty or
        // blank stored value falls back to VodAppState.detailPagePath, so a stored "  " resolves
        // to the default path.
        fun open(context: Context, album: Album) {
            // A configured detail page path takes precedence over the default one
            val activityPath = context
                .getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("albumDetailActivityPath", null)
                .takeUnless { it.isNullOrBlank() } ?: VodAppState.detailPagePath
            ARouter.getInstance()
                .build(activityPath)
                .withSerializable("album", album)
                .navigation(context)
        }
    }
}
