package com.callara.vod.contract

import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.AlbumHistory
import com.xyz.module.vod.album.SeasonInfo

/**
 * Data source for album details, favorites, play records and history. Loads return an m.a.e; the
 * two save methods return nothing.
 */
interface HistoryModel : Model {
    fun saveAlbum(album: Album)
    fun loadRelatedAlbums(album: Album): m.a.e<MutableList<Album>>
    fun toggleFavorite(album2: Album2): m.a.e<Boolean>
    fun loadAlbumInfo(album: Album): m.a.e<Album2>
    fun checkCollected(album2: Album2): m.a.e<Boolean>
    fun isFavorite(album2: Album2): m.a.e<Boolean>
    fun loadSeries(item: Album2.Episode): m.a.e<MutableList<String>>
    fun loadPlayRecord(season: SeasonInfo): m.a.e<Album2>
    fun savePlayRecord(record: SeasonInfo)
    fun loadAlbumHistory(album: Album): m.a.e<AlbumHistory>
    fun loadVideo(album2: Album2): m.a.e<SeasonInfo>
}
