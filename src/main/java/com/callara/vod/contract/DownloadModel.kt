package com.callara.vod.contract

import io.reactivex.Flowable
import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.AlbumHistory
import com.xyz.module.vod.album.SubtitleAdjustment
import java.io.File

/**
 * Data source for download state, tasks, records and files; loads return a Flowable.
 */
interface DownloadModel : Model {
    fun checkDownloadState(
        album2: Album2,
        item: Album2.Episode,
        ad: Album2.Source,
        subtitleType: Int,
        videoType: Int,
        episode: Int
    ): Flowable<Boolean>

    fun loadPlayInfo(album: Album): Flowable<AlbumHistory>

    fun loadDownloadTask(episode: Album2.Episode): Flowable<Album2.Episode>

    fun saveDownloadRecord(record: SubtitleAdjustment)

    /**
     * The return type is nullable, so callers must handle a null URL.
     */
    fun buildDownloadUrl(
        ad: Album2.Source,
        islocal: Boolean,
        n: Int,
        type: Int
    ): String?

    fun loadDownloadList(query: Album2.Subtitle): Flowable<SubtitleAdjustment>

    fun loadDownloadDetail(item: Album2.Source): Flowable<Album2.Source>

    /**
     * Returns the file for a DownloadQuery as a Flowable, alongside loadDownloadList, which takes
     * the same query type.
     */
    fun loadDownloadFile(query: Album2.Subtitle): Flowable<File>
}
