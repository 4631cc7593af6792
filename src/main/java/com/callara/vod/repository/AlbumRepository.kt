/*
 * Fetches album details and recommended albums from the remote video API, and keeps per-album
 * history, favorite rows and season play records in named Realm stores. Remote detail calls map
 * the response into Album2 and turn any parse failure into an IllegalStateException that carries
 * the server message. Local reads open a Realm, copy the matching object out, close the Realm,
 * then emit one item and complete, so callers get detached objects. The album_favor store is
 * handled differently by each method: toggleFavorite only reads it, isFavorite deletes from it,
 * and checkCollected upserts into it.
 */
package com.callara.vod.repository

import android.content.Context
import com.callara.vod.contract.HistoryModel
import com.callara.vod.store.RealmManager
import com.xyz.base.app.device.DeviceInfo
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.app.mvp.BaseModel
import com.xyz.base.service.ServiceManager
import com.xyz.base.service.dispatch2.LiveHostResolver
import com.xyz.base.service.security.DATA
import com.xyz.base.service.security.PAGE
import com.xyz.base.service.security.RESULT
import com.xyz.base.service.vod.bean.AlbumBean
import com.xyz.base.service.video.api.VideoApi
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.AlbumHistory
import com.xyz.module.vod.album.LocalAlbumHistory
import com.xyz.module.vod.album.RealmAlbum
import com.xyz.module.vod.album.SeasonInfo
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

class AlbumRepository(context: Context): BaseModel(context), HistoryModel {

    /**
     * The API is created once, on first access, by ServiceProvider through the default
     * synchronized lazy delegate.
     */
    private val vodServiceHolder by lazy(ServiceProvider)
    private val vodService: VideoApi get() = vodServiceHolder

    override fun loadAlbumInfo(album: Album): Flowable<Album2> {
        val upstream: Flowable<Album2> = vodService
                .getAlbumDetail(album.albumId, 0, DeviceInfo.areaCode)
                .map {
                    // Any exception thrown while building Album2 is printed and rethrown as
                    // IllegalStateException with the response's msg, so subscribers see the server
                    // message instead of the parse error.
                    try {
                        return@map Album2.fromDetail(it.data.result, album)
                    } catch (err: Throwable) {
                        err.printStackTrace()
                        throw IllegalStateException(it.msg)
                    }
                }
        return upstream.compose(RxHelper.defaultTransformer())
    }

    // Drops responses whose page has no content
    private object NonEmptyPageFilter : Function<DATA<RESULT<PAGE<AlbumBean>>>, Publisher<out DATA<RESULT<PAGE<AlbumBean>>>>> {
        override fun apply(it: DATA<RESULT<PAGE<AlbumBean>>>):
                Publisher<out DATA<RESULT<PAGE<AlbumBean>>>> {
            val pageContent = it.data.result.pageContent
            // For a null page the safe call yields null, and null != false is true. So a null page
            // and an empty page both become Flowable.empty(), and only a non-empty page is passed
            // on.
            return if (pageContent?.isEmpty() != false)
                Flowable.empty() else Flowable.just(it)
        }
    }

    /**
     * When the filter drops the response, the map below never runs and the stream completes
     * without emitting a list. Each recommended bean is combined with the given album.
     */
    override fun loadRelatedAlbums(album: Album): Flowable<List<Album>> {
        return vodService
                .getRecommend(1, 30, album.columnId, album.albumId, 0)
                .flatMap(NonEmptyPageFilter)
                .map { it.data.result.pageContent.map { return@map Album.fromBeanWithAlbum(it, album) } }
    }

    override fun loadAlbumHistory(album: Album): Flowable<AlbumHistory> {
        val upstream: Flowable<AlbumHistory> = Flowable.create({
            val realm = RealmManager.get("album_history").realm
            // copyFromRealm detaches the object so it stays readable after the Realm is closed on
            // the next line. The Realm is closed on both the found and the not-found path.
            val local = realm.where(LocalAlbumHistory::class.java).equalTo("albumId", album.albumId).findFirst()?.let {
                val obj = realm.copyFromRealm(it)
                realm.close()
                return@let obj
            } ?: run {
                realm.close()
                null
            }
            // 播放记录
            it.onNext(AlbumHistory.fromHistory(local!!))
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
        // If no row matches, local!! throws and Flowable.create routes that to onError.
        // onErrorReturnItem replaces that error, or any Realm error, with
        // AlbumHistory.createEmpty(), so subscribers get one item either way.
        return upstream.onErrorReturnItem(AlbumHistory.createEmpty())
    }

    override fun saveAlbum(album: Album) {

        // Deletes every history row and every album_favor row with this albumId, in two separate
        // execute calls. If the first throws, the second is skipped and the toast is shown.
        try{
            RealmManager.get("album_history")
                .execute { realm ->
                    realm.where(LocalAlbumHistory::class.java).equalTo("albumId", album.albumId).findAll().deleteAllFromRealm()
                }

            RealmManager.get("album_favor")
                .execute { realm ->
                    realm.where(RealmAlbum::class.java).equalTo("albumId", album.albumId).findAll().deleteAllFromRealm()
                }
        } catch(e: Exception){
            e.printStackTrace()
            ToastHelper.makeText(context, "Remove favorite and record fail").show()

        }
    }


    override fun toggleFavorite(albumDetail: Album2): Flowable<Boolean> {
        return Flowable.create<Boolean>({
            // Read only: emits true when at least one album_favor row has this albumId, and false
            // otherwise.
            RealmManager.execute("album_favor") { realm ->
                val temp = realm.where(RealmAlbum::class.java).equalTo("albumId", albumDetail.albumId).findAll()
                val result = !temp.isEmpty()
                it.onNext(result)
                it.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
    }

    override fun isFavorite(albumDetail: Album2): Flowable<Boolean> {
        return Flowable.create<Boolean>({
            // Removes all album_favor rows for this albumId, then emits true whether or not any
            // row existed.
            RealmManager.execute("album_favor") { realm ->
                realm.where(RealmAlbum::class.java)
                    .equalTo("albumId", albumDetail.albumId).findAll()
                    .deleteAllFromRealm()
                it.onNext(true)
                it.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
    }

    override fun checkCollected(albumDetail: Album2): Flowable<Boolean> {
        return Flowable.create<Boolean>({
            // Inside this block it is the Realm, so copyToRealmOrUpdate inserts or replaces the
            // row built from albumDetail. After the block, it is the emitter again, and true is
            // emitted once execute returns.
            RealmManager.execute("album_favor") {
                it.copyToRealmOrUpdate(RealmAlbum.create(albumDetail))
            }
            // add collect
            it.onNext(true)
            it.onComplete()
        }, BackpressureStrategy.BUFFER)

    }

    override fun loadPlayRecord(seasonInfo: SeasonInfo): Flowable<Album2> {
        return vodService
                .getAlbumDetail(seasonInfo.albumId, 0, DeviceInfo.areaCode)
                .map {
                    // Uses the same error mapping as loadAlbumInfo, but builds the result from the
                    // season info.
                    try {
                        return@map Album2.fromSeasonDetail(it.data.result, seasonInfo)
                    } catch (err: Throwable) {
                        err.printStackTrace()
                        throw IllegalStateException(it.msg)
                    }
                }
                .compose(RxHelper.defaultTransformer())
    }

    override fun loadVideo(albumDetail: Album2): Flowable<SeasonInfo> {
        return Flowable.create<SeasonInfo>({
            val realm = RealmManager.get("season_history").realm
            // Looks up the season record whose shellAlbumId matches this album, and copies it out
            // before the Realm is closed.
            val local = realm.where(SeasonInfo::class.java).equalTo("shellAlbumId", albumDetail.albumId).findFirst()
            val obj = local?.let { realm.copyFromRealm(it) }
            realm.close()
            // With no matching record, obj!! throws inside the create block, so the stream ends
            // with an error rather than an empty completion.
            it.onNext(obj!!)
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    override fun savePlayRecord(seasonInfo: SeasonInfo) {
        // loadVideo later reads this store by shellAlbumId.
        RealmManager.get("season_history").save(seasonInfo)
    }

    fun clearCache() {
        LiveHostResolver.reset()
    }

    override fun loadSeries(albumSource: Album2.Episode): Flowable<List<String>> {
        // Only the episode's first play source is considered.
        val source: Album2.Source = albumSource.firstPlaySourceValue
        // YouTube sources are not resolved into play urls
        if (source.contentType.toLowerCase() != "youtube") {
            // customUrl is set to null on this source before its url is passed to
            // LiveHostResolver.resolveUrls.
            source.customUrl = null
            return LiveHostResolver.resolveUrls(source.url)
        } else {
            // A youtube source, in any letter case, yields a Flowable that completes without
            // emitting a list.
            return Flowable.empty<List<String>>()
        }
    }

    private object ServiceProvider : () -> VideoApi {
        override fun invoke(): VideoApi = ServiceManager.createVodApi()
    }

}
