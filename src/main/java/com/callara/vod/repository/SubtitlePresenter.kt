/*
 * Resolves video sources into playable URLs and manages subtitles and play history for playback.
 * YouTube sources go through the extractor, and other sources go through LiveHostResolver, which
 * also fills a rotating host pool that buildDownloadUrl later walks while checking HostChecker.
 * Subtitle lists come from the VOD API, subtitle files are cached on external storage, and
 * subtitle offsets and play history are kept in Realm stores. loadDownloadDetail must run for a
 * non-YouTube source before buildDownloadUrl can return anything, and onRelease clears the cache
 * and the HostChecker listener registered at construction.
 */
package com.callara.vod.repository

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.callara.vod.contract.DownloadModel
import com.callara.vod.presenter.HostStateReporter
import com.callara.vod.report.VodReporter
import com.callara.vod.store.RealmManager
import com.callara.vodlib.R
import com.xyz.base.app.mvp.BaseModel
import com.xyz.base.service.ServiceManager
import com.xyz.base.service.dispatch2.LiveHostResolver
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.base.utils.LoopListIterator
import com.xyz.base.utils.Logger
import com.xyz.base.utils.isIp
import com.xyz.base.utils.loopListIterator
import com.xyz.module.auth.AuthManager
import com.xyz.module.support.task.BaseTask
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.AlbumHistory
import com.xyz.module.vod.album.LocalAlbumHistory
import com.xyz.module.vod.album.SubtitleAdjustment
import com.xyz.module.y2extractor.ExtractorHub
import app.hostcheck.HostChecker
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.TimeUnit

@SuppressLint("StaticFieldLeak")
class SubtitlePresenter(pContext: Context) : BaseModel(pContext), DownloadModel {

    private var asyncTask: BaseTask? = null

    /**
     * Null until requestFinalUrl has resolved a source, which makes buildDownloadUrl return null.
     */
    private var hostPool: LoopListIterator<String>? = null

    /**
     * Host names parsed from the last resolved URL list, which getValidUrls and getBlankUrls split
     * into named hosts and IP hosts.
     */
    private val urls = ArrayList<String>()

    init {
        // Registered under this class as the key, so onRelease can remove it with removeListeners.
        HostChecker.addListener(HostStateReporter(context, this), SubtitlePresenter::class)
    }

    /**
     * Created on first access under the Downloads folder of external storage, inside a folder
     * named after the package.
     */
    private val subtitleDir by lazy {
        File(Environment.getExternalStorageDirectory().toString()
                + "/" + Environment.DIRECTORY_DOWNLOADS
                + "/" + context.packageName, "subtitle").also {
            if(!it.exists()) {
                it.mkdirs()
            }
        }
    }

    private fun requestFinalUrl(source: Album2.Source): Flowable<String> {
        // Cleared so an earlier custom URL does not override the newly resolved one.
        source.customUrl = null
        // Every resolved URL is stored in the pool, but only IP hosts are given expiry times in
        // HostChecker, with twelve hours and ten minutes as the two durations.
        return LiveHostResolver.resolveUrls(source.url).doOnNext { urls ->
            urls.mapNotNull { Uri.parse(it).host }.filter { it.isIp() }.forEach {
                HostChecker.putHostExpires(it, TimeUnit.HOURS.toMillis(12),
                    TimeUnit.MINUTES.toMillis(10)) }
            this.urls.run { clear(); addAll(urls.mapNotNull { Uri.parse(it).host }) }
            hostPool = urls.loopListIterator()
            // Positions the pool at its end, so the first call to next(true) in buildDownloadUrl
            // wraps around to the first host.
            hostPool?.last(true)
        }.map { it.first() }
    }

    /**
     * If the extractor returns null, the !! throws inside the try, and the error goes downstream.
     * retry(3) then re-subscribes up to three more times.
     */
    private fun requestYoutubeUrl(s: String): Flowable<List<String>> {
        return Flowable.create(FlowableOnSubscribe<List<String>> {
            try {
                val info = ExtractorHub.extract(s)
                it.onNext(info?.getVideos()?.map { it.getUrl() }!!)
            }catch (ex: Exception) {
                it.onError(ex)
            }
        }, BackpressureStrategy.BUFFER).retry(3)
    }

    override fun loadDownloadTask(albumSource: Album2.Episode): Flowable<Album2.Episode> {
        // The selected subtitle list is reset before it is filled, so an empty result or a missing
        // group leaves the episode with no subtitles.
        return ServiceManager.createVodApi().getSubtitles(albumSource.id, "jm").flatMap {
            albumSource.subtitlesList = listOf()
            if(it.data.result.isNotEmpty()) {
                // Prefers the "jm" group and falls back to "srt"; if neither type is present, the
                // list stays empty.
                it.data.result.groupBy { it.subtitleType }.let { map ->
                    (map["jm"] ?: map["srt"])?.map { Album2.Subtitle.fromBean(it) }
                }?.let {
                    albumSource.subtitlesList = it
                }
            }
            Flowable.just(albumSource)
        }
    }

    override fun loadDownloadDetail(source: Album2.Source): Flowable<Album2.Source> {
        source.customUrl = null
        return run {
            // The match ignores case, so a content type of "YouTube" also takes the extractor
            // path.
            when(source.contentType.toLowerCase(Locale.getDefault())) {
                "youtube" -> {
                    val url = source.url
                    // The video id is read from the "v" query parameter. If parsing fails or the
                    // parameter is absent, the whole source URL is used as the id.
                    val id = runCatching {
                        val uri = Uri.parse(url)
                        uri.getQueryParameter("v") ?: url
                    }.getOrNull() ?: url
                    // The watch URL is built from the first entry of the youtube_base_url string
                    // array.
                    val youtubeUrl = "${context.resources.getStringArray(R.array.youtube_base_url).first()}watch?v=$id"
                    Logger.info("Youtube url: $youtubeUrl")
                    // Only the first extracted video URL is kept, and it is stored as the source's
                    // custom URL.
                    requestYoutubeUrl(youtubeUrl).map { it.first() }
                            .doOnNext { source.customUrl = it }.flatMap { Flowable.just(source) }
                }
                else -> {
                    // Also fills hostPool and urls as a side effect, which later buildDownloadUrl
                    // calls depend on.
                    requestFinalUrl(source).flatMap { Flowable.just(source) }
                }
            }
        }
    }

    override fun buildDownloadUrl(videoSource: Album2.Source, changeHost: Boolean, albumId: Int, videoId: Int): String? {
        Logger.debug("getUrl changeHost $changeHost albumId = $albumId videoId = $videoId")

        // Returns null when no source has been resolved yet, and reports "null" as the host list.
        val pool = hostPool ?: run {
            VodReporter.reportIplist(context, albumId, videoId, "null")
            return null
        }
        pool.apply {
            // An exhausted pool is reported with its host names joined by "|" before falling back
            // to the first host.
            if(!hasNext()) {
                VodReporter.reportIplist(context, albumId, videoId, list.mapNotNull { Uri.parse(it).host }.joinToString("|"))
            }
            while(true) {
                if(!hasNext()) {
                    Logger.info("All hosts are unavailable, pick first.")
                    // When every remaining host is skipped, the first host is returned instead, so
                    // a URL is still returned.
                    first(true)
                    break
                } else {
                    // skip hosts whose status is 2
                    if(next(true).let { HostChecker.getHostStatus(current) } != 2) {
                        break
                    }
                }
            }
        }
        // current holds a full URL from the resolved list, not just its host.
        return pool.current
    }

    override fun saveDownloadRecord(subtitleAdjustment: SubtitleAdjustment) {
        Logger.debug("postSubtitleAdjustment $subtitleAdjustment")
        RealmManager["subtitle_adjustment"].save(subtitleAdjustment)
    }

    override fun loadDownloadList(subTitleSource: Album2.Subtitle): Flowable<SubtitleAdjustment> {
        return Flowable.create(FlowableOnSubscribe<SubtitleAdjustment> {
            val realm = RealmManager["subtitle_adjustment"].realm
            val copyFromRealm = try {
                // Query errors are printed and treated as "not found". copyFromRealm detaches the
                // result so it stays usable after realm.close().
                realm.where(SubtitleAdjustment::class.java).equalTo("id", subTitleSource.id)
                        .findFirst()
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }?.let { realm.copyFromRealm(it) }
            realm.close()
            // With no stored record, a default adjustment is built from the subtitle itself.
            it.onNext(copyFromRealm ?: SubtitleAdjustment.fromSource(subTitleSource))
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    override fun loadDownloadFile(subTitleSource: Album2.Subtitle): Flowable<File> {
        val file = File(subtitleDir, subTitleSource.tag)
        // Rejects tags that resolve outside the subtitle folder; for example, a tag of "../x" does
        // not start with the folder path plus a separator.
        if(!file.canonicalPath.startsWith(subtitleDir.canonicalPath + File.separator)) {
            return Flowable.error(IllegalArgumentException("Invalid subtitle name: ${subTitleSource.tag}"))
        }
        // A file that was downloaded earlier is returned without a network request.
        return if(file.exists()) {
            Flowable.just(file)
        } else {
            ServiceManager.createVodApi().getRawByUrl(subTitleSource.url).flatMap { response ->
                response.byteStream().use { ins ->
                    val f = File(subtitleDir, "[N]" + file.name).apply {
                        delete()
                        createNewFile()
                    }
                    FileOutputStream(f).use { out ->
                        val buffer = ByteArray(2048)
                        var num = ins.read(buffer)
                        while (num != -1) {
                            out.write(buffer, 0, num)
                            num = ins.read(buffer)
                        }
                        out.flush()
                    }
                    f.renameTo(file)
                }
                Flowable.just(file)
            }
        }
    }

    override fun loadPlayInfo(album: Album): Flowable<AlbumHistory> {
        return Flowable.create(FlowableOnSubscribe<AlbumHistory> {
            val realm = RealmManager["album_history"].realm
            val history = realm.where(LocalAlbumHistory::class.java)
                    .equalTo("albumId", album.albumId)
                    .findFirst()?.let {
                        val copy = realm.copyFromRealm(it)
                        realm.close()
                        copy
                    } ?: run {
                        realm.close()
                        null
                    }
            // When no history exists, history!! throws, and onErrorReturnItem turns that error
            // into an empty history.
            it.onNext(AlbumHistory.fromHistory(history!!)); it.onComplete()
        }, BackpressureStrategy.BUFFER).onErrorReturnItem(AlbumHistory.createEmpty())
    }

    @SuppressWarnings("deprecated")
    override fun checkDownloadState(
        albumDetail: Album2,
        albumSource: Album2.Episode,
        videoSource: Album2.Source,
        position: Int,
        duration: Int,
        quality: Int
    ): Flowable<Boolean> {
        return Flowable.create(FlowableOnSubscribe<Boolean> {
            // The local history is always saved before any server call, so it is kept even if the
            // upload fails.
            RealmManager["album_history"].save(LocalAlbumHistory.create(
                    albumDetail,
                    albumSource,
                    position.toLong(), duration.toLong(), quality
            ))
            it.onNext(true); it.onComplete()
        }, BackpressureStrategy.BUFFER).flatMap {
            if(videoSource.contentType != "youtube") {
                // The user id falls back to -1 when nobody is logged in.
                ServiceManager.createUserApi().putResumePoint(
                        AuthManager.loginResult?.getUid() ?: -1,
                        albumDetail.title, albumDetail.name,
                        videoSource.url, position.toLong(), albumDetail.poster, albumSource.id,
                        albumDetail.albumId, albumDetail.type,
                        albumDetail.columnId, quality, duration.toLong(), 0,
                        albumDetail.episodeCount, albumSource.seq, position, DeviceIdProvider.getMacAddress(),
                        DeviceIdProvider.getDeviceId(context),
                        AuthManager.firstProduct
                ).map { true }
            } else Flowable.empty<Boolean>()
        }
    }

    override fun onRelease() {
        super.onRelease()
        // Deletes every cached subtitle file, so later loadDownloadFile calls download again.
        subtitleDir.listFiles()?.forEach {
            it.delete()
        }
        asyncTask?.cancel(true)
        HostChecker.removeListeners(SubtitlePresenter::class)
    }

    /**
     * Hosts from the last resolution that are not IP addresses.
     */
    fun getValidUrls() = urls.filter { !it.isIp() }

    /**
     * Hosts from the last resolution that are IP addresses.
     */
    fun getBlankUrls() = urls.filter { it.isIp() }
}
