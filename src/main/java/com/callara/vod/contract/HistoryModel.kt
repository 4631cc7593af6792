package com.callara.vod.contract

import io.reactivex.Flowable
import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.AlbumHistory
import com.xyz.module.vod.album.SeasonInfo

/**
 * Data source for album details, favorites, play records and history. Loads return a Flowable; the
 * two save methods return nothing.
 */
interface HistoryModel : Model {
    fun saveAlbum(album: Album)
    fun loadRelatedAlbums(album: Album): Flowable<List<Album>>
    fun toggleFavorite(album2: Album2): Flowable<Boolean>
    fun loadAlbumInfo(album: Album): Flowable<Album2>
    fun checkCollected(album2: Album2): Flowable<Boolean>
    fun isFavorite(album2: Album2): Flowable<Boolean>
    fun loadSeries(item: Album2.Episode): Flowable<List<String>>
    fun loadPlayRecord(season: SeasonInfo): Flowable<Album2>
    fun savePlayRecord(record: SeasonInfo)
    fun loadAlbumHistory(album: Album): Flowable<AlbumHistory>
    fun loadVideo(album2: Album2): Flowable<SeasonInfo>
}
