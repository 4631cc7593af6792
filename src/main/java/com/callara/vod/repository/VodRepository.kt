/*
 * Serves the video-on-demand screens as one repository behind several source and model interfaces.
 * Each answer comes either from local stores (the "config" and "column_ver" preferences, the
 * "album_history" and "album_favor" Realm stores, a raw resource and an asset) or from the product
 * and video APIs built by ServiceManager. Results are wrapped in Flowables; some pass through
 * RxHelper.defaultTransformer and others return the API stream untouched. State carries between
 * calls through preferences: searchAlbums writes the IME that searchHint reads, saveHistory writes
 * the version that fetchPlayUrl reads, and isKeywordBlocked records the last loaded background
 * URL, whose Glide target releaseBackground clears.
 */
package com.callara.vod.repository

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.text.format.DateUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.callara.vod.withRequestOptions
import com.callara.vod.contract.AlbumDataSource
import com.callara.vod.contract.AlbumListSource
import com.callara.vod.contract.ChannelAlbumSource
import com.callara.vod.contract.FilterSource
import com.callara.vod.contract.HistorySource
import com.callara.vod.contract.RecommendModel
import com.callara.vod.contract.SearchDataSource
import com.callara.vod.contract.SearchModel
import com.callara.vod.entity.EntityHelper
import com.callara.vod.entity.FilterSet
import com.callara.vod.entity.PageInfo
import com.callara.vod.entity.SearchKey
import com.callara.vodlib.R
import com.xyz.base.app.mvp.BaseModel
import com.xyz.base.service.ServiceManager
import com.xyz.base.service.cache.ApiCacheProxy
import com.xyz.base.service.video.api.VideoApi
import com.xyz.base.utils.Logger
import com.xyz.base.utils.cache.CacheManager
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.voice.VoiceSearch
import com.xyz.module.auth.AuthManager
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.AlbumHistory
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import com.xyz.module.vod.album.LocalAlbumHistory
import com.xyz.module.vod.album.ProductInfo2
import com.xyz.module.vod.album.RealmAlbum
import com.xyz.module.vod.album.SubjectInfo
import com.xyz.base.service.product.api.ProductApi
import com.callara.vod.store.RealmManager
import com.callara.vod.VodAppState
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class VodRepository(pContext: Context) : BaseModel(pContext),
    FilterSource, RecommendModel, SearchDataSource, AlbumDataSource, HistorySource,
    AlbumListSource, ChannelAlbumSource, SearchModel {

    /**
     * Lazily opened "config" preferences, holding the background URL key, the recommended IME, the
     * search input type and the album detail path.
     */
    private val prefs by lazy { context.getSharedPreferences("config", Context.MODE_PRIVATE) }

    override fun loadHotSearchKeys(): Flowable<MutableList<SearchKey>> {
        // Reads the whole raw resource as one string and makes one SearchKey per character, not
        // per line. Each key pairs the raw character with a display form in which '_' becomes a
        // space, so the content "ab_" yields ("a","a"), ("b","b") and ("_"," ").
        return Flowable.create<MutableList<SearchKey>>({ s ->
            val rawData = context.resources.openRawResource(R.raw.search_keys)
            // use closes the reader, and with it the raw resource stream, once the text has been
            // read.
            val content = InputStreamReader(rawData, Charsets.UTF_8).use { it.readText() }
            val list = content.map {
                val key = if (it == '_') " " else "$it"
                SearchKey("$it", key)
            }.toMutableList()

            s.onNext(list)
            s.onComplete()
        }, BackpressureStrategy.BUFFER).compose(RxHelper.defaultTransformer())
    }

    /**
     * Per-column version store keyed "content_<column id>"; saveHistory writes it and fetchPlayUrl
     * reads it.
     */
    private val cvp by lazy {
        context.getSharedPreferences("column_ver", Context.MODE_PRIVATE)
    }

    override fun fetchPlayUrl(column: Column): Flowable<String> {
        return Flowable.create<String>({
            // Emits the stored string, or an empty one when nothing was saved for this column,
            // then completes; with no transformer it runs on the subscribing thread.
            val url = cvp.getString("content_${column.id}", "")
            it.onNext(url ?: "")
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    override fun fetchDownloadUrl(column: Column): Flowable<String> {
        // Emits the contentversion of the first CP whose cpId equals the column id. It emits an
        // empty string when the result list is null, no CP matches or the matching CP has no
        // contentversion.
        return ServiceManager.createProductApi().fetchProductCps(VodAppState.productName).map {
            var url = ""

            it.result?.find {
                it.cpId == column.id
            }?.let {
                url = it.contentversion ?: ""
            }

            url
        }
    }

    /**
     * Last Glide target started by isKeywordBlocked, kept so releaseBackground can clear it; each
     * new load replaces it.
     */
    private var backgroundTarget: SimpleTarget<Bitmap>? = null
    /**
     * Returns true only for a non-empty URL that differs from the stored "product_bg_key", and in
     * that case starts a screen-sized, high-priority bitmap load. Once the bitmap arrives it is
     * cached under the URL in the "vod" cache and the key is saved, so later calls with the same
     * URL return false. Until then, repeated calls return true and start a fresh load each time.
     */
    override fun isKeywordBlocked(background: String): Boolean {
        if (TextUtils.isEmpty(background)) return false

        val displayMetrics = context.resources.displayMetrics
        // The non-null default means a missing key reads as an empty string rather than null.
        val local = prefs.getString("product_bg_key", "")!!
        Logger.d("local: \"%s\"     url: \"%s\"", local, background)
        if (local != background) {
            backgroundTarget = Glide.with(context)
                .asBitmap()
                .load(background)
                .withRequestOptions {
                    it.override(displayMetrics.widthPixels, displayMetrics.heightPixels)
                        .priority(Priority.HIGH)
                }.into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        CacheManager.getInstance("vod").put(background, resource)
                        prefs.edit().putString("product_bg_key", background).apply()
                    }
                })

            return true
        }
        return false
    }

    /**
     * Returns the IME last stored by searchAlbums, or an empty string before any product has been
     * fetched.
     */
    override val searchHint: String
        get() = prefs.getString("recommend_ime", "") ?: ""

    /**
     * The product name doubles as the product parameter of loadFilteredAlbums and searchPage.
     */
    override fun getSearchKeyword(): String {
        return VodAppState.productName
    }

    // Falls back to 0 when it has never been set.
    override var sortType: Int
        get() = prefs.getInt("search_input_type", 0)
        set(searchType) = prefs.edit().putInt("search_input_type", searchType).apply()

    override fun getFilterSets(): Flowable<MutableList<FilterSet>> {
        return ServiceManager.createProductApi().fetchProducts(AuthManager.firstProduct)
            .map {
                // Only the first product of the response is consulted. An empty result list makes
                // result[0] throw inside map, which reaches subscribers as onError. Empty
                // extendData falls back to the bundled product_cfg.json.
                if (!TextUtils.isEmpty(it.result[0].extendData)) {
                    EntityHelper.apply(it.result[0].extendData).toMutableList()
                } else {
                    val content = BufferedReader(InputStreamReader(context.assets.open("product_cfg.json")))
                        .use { it.readText() }

                    EntityHelper.apply(content).toMutableList()
                }
            }.compose(RxHelper.defaultTransformer())
    }

    /**
     * Deletes every history row carrying this album id; when nothing matches, nothing changes.
     */
    override fun deleteHistory(album: Album) {
        RealmManager.get("album_history").execute {
            it.where(LocalAlbumHistory::class.java).equalTo("albumId", album.albumId)
                .findAll().deleteAllFromRealm()
        }
    }

    override fun clearAllHistory() {
        RealmManager.get("album_history").execute {
            it.delete(LocalAlbumHistory::class.java)
        }
    }

    /**
     * Removes the album from the favourites store, matching all rows with its albumId.
     */
    override fun removeAlbum(album: Album) {
        RealmManager.get("album_favor").execute {
            it.where(RealmAlbum::class.java).equalTo("albumId", album.albumId)
                .findAll().deleteAllFromRealm()
        }
    }

    override fun loadRecommendations(album: Album): Flowable<SubjectInfo> {
        // Builds the SubjectInfo from the first subject returned; an empty result makes first()
        // throw, which is delivered as an error.
        return ServiceManager.createVodApi().getSubjects(album.albumId, 0, 0)
            .map { ret ->
                val album1 = ret.data.result.first()
                SubjectInfo.create(album1, album)
            }.compose(RxHelper.defaultTransformer())
    }

    override fun saveHistory(column: Column, onlineVersion: String) {
        // Stores the version under the same key format that fetchPlayUrl reads, so the next
        // fetchPlayUrl for this column returns it.
        cvp.edit().putString("content_${column.id}", onlineVersion).apply()
    }

    override fun loadAlbumPage(index: Int): Flowable<List<Album>> {
        // The index is not used: every favourite is emitted in one list, newest date first, and
        // each row is copied out of Realm as an unmanaged object before conversion.
        return Flowable.create<List<Album>>({ s ->
            RealmManager.execute("album_favor") { realm ->
                val list = realm.where(RealmAlbum::class.java)
                    .findAll()
                    .sortedByDescending { it.date }
                    .map { Album.fromRealm(realm.copyFromRealm(it)) }
                s.onNext(list)
                s.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
    }

    override fun fetchAlbumPage(column: Column, pageNo: Int, pageSize: Int): Flowable<PageInfo<Album>> {
        // Remote column content; each bean is tied to the column, and makePage combines the list
        // with the response's paging data. The stream is returned without the default transformer.
        return ServiceManager.createVodApi().getColumnsContentRemote(pageNo, pageSize, "", "", "${column.id}", 0)
            .map { ret ->
                val result = ret.data.result
                val list = result.pageContent.map {
                    Album.fromBeanWithColumn(it, column)
                }

                EntityHelper.makePage(result, list)
            }
    }

    override fun fetchRelatedPage(column: Column, pageNo: Int, pageSize: Int): Flowable<PageInfo<Album>> {
        // Same request and mapping as fetchAlbumPage, but through the cache-backed content call.
        return ServiceManager.createVodApi().getColumnsContentFromCache(pageNo, pageSize, "", "", "${column.id}", 0)
            .map { ret ->
                val result = ret.data.result
                val list = result.pageContent.map {
                    Album.fromBeanWithColumn(it, column)
                }

                EntityHelper.makePage(result, list)
            }
    }

    override fun fetchChannels(column: Column): Flowable<List<Channel>> {
        return ServiceManager.createVodApi().getChannels(column.id, 0)
            .doOnNext { data ->
                val result = data.data.result
                if (result.isNullOrEmpty()) {
                    ApiCacheProxy.withProxy(VideoApi::class.java) {
                        it.getChannels(column.id, 0)
                    }
                }
            }
            .map { ret ->
                val list = ArrayList<Channel>()
                val result = ret.data.result
                result.forEach {
                    list.add(Channel.fromBean(it, column))
                }

                list
            }
            .compose(RxHelper.defaultTransformer())
    }

    /**
     * Empty filter values are dropped before joining, so area "US", an empty year and type "Movie"
     * send "US,Movie". The adult flag is sent as 1 when enabled and 0 otherwise.
     */
    override fun loadFilteredAlbums(
        pageNo: Int, pageSize: Int, area: String, year: String, contentType: String
    ): Flowable<PageInfo<Album>> {
        // The chosen area, year and content type travel as the filter tokens of the product.
        return ServiceManager.createVodApi().getFilteredAlbums(
            pageNo, pageSize, getSearchKeyword(),
            listOf(area, year, contentType).filter { it.isNotEmpty() }.joinToString(","), "",
            if (VodAppState.isAdultContentEnabled) 1 else 0
        ).map{
            val result = it.data.result
            val list = result.pageContent.map {
                Album.fromBean(it)
            }

            EntityHelper.makePage(result, list)
        }.compose(RxHelper.defaultTransformer())
    }

    override fun searchAlbums(productId: String): Flowable<ProductInfo2> {
        // Each product in the response becomes a ProductInfo2 built with the context before the
        // productKey filter runs.
        return ServiceManager.createProductApi().fetchProducts(productId).flatMap {
            // Only products whose productKey equals the requested id are emitted. Each one
            // overwrites the recommended IME id that getSearchHint reads, along with the detail
            // path.
            Flowable.fromIterable(it.result).map {
                val ret = ProductInfo2.create(context, it)
                ret
            }.filter {
                productId == it.getProductKey()
            }
        }.doOnNext {
            Logger.j("it.albumDetailActivityPath is ${it.getAlbumDetailPath()}")
            // Both keys are written in one edit; apply updates the in-memory preferences at once,
            // so a following searchHint read sees the new IME while the disk write finishes in the
            // background.
            prefs.edit()
                .putString("recommend_ime", it.getRecommendIme())
                .putString("albumDetailActivityPath",
            it.getAlbumDetailPath())
                .apply()
        }
    }

    override fun loadHistoryGroups(): Flowable<Map<String, List<AlbumHistory>>> {
        // Copies every history row out of Realm before closing it, so the copies stay usable after
        // close. It then groups the rows under day labels for the last seven days and one "early"
        // label for the rest.
        return Flowable.create<Map<String, List<AlbumHistory>>>({
            val current = System.currentTimeMillis()
            val realm = RealmManager.get("album_history").realm
            val list1 = realm.where(LocalAlbumHistory::class.java)
                .findAll().let { records ->
                realm.copyFromRealm(records)
            }
            realm.close()

            val list1Size: Int = list1.size

            // Sorting by record date matters only when there are at least two rows.
            if (list1Size > 1) {
                list1.sortByDescending {
                    it.date
                }
            }

            val temp = list1.map {
                AlbumHistory.fromHistory(it)
            }

            val calendar: Calendar = Calendar.getInstance(TimeZone.getDefault())
            val now: Long = calendar.timeInMillis

            // The window starts exactly seven days before the moment the calendar was read.
            calendar.add(Calendar.DAY_OF_MONTH, -7)
            val d1: Date = calendar.time
            val t1 = d1.time
            // The window ends at the time captured when the work began, so an entry stamped later
            // falls outside it and lands in the "early" group.
            val range = (t1..current)

            // groupBy keeps the order of first appearance, so after the descending sort the newest
            // group comes first and each group lists its newest entries first.
            val g1: Map<String, List<AlbumHistory>> = temp.sortedByDescending {
                it.lastWatched.time
            }.groupBy {
                if (range.contains(it.lastWatched.time)) {
                    // Uses day resolution, giving localised labels such as "Today" or "3 days
                    // ago"; entries sharing a label share a group.
                    DateUtils.getRelativeTimeSpanString(
                        it.lastWatched.time, now, DateUtils.DAY_IN_MILLIS
                    ).toString()
                } else {
                    context.getString(R.string.early) ?: "Early"
                }
            }

            it.onNext(g1)
            it.onComplete()

        }, BackpressureStrategy.BUFFER)
    }

    override fun loadHistoryKeywords(): Flowable<MutableList<String>> {
        // The array read depends on whether voice search uses GCP speech-to-text; it is read when
        // this method is called, not on subscription.
        val arrayRes = if (VoiceSearch.isUseGcpStt) {
            R.array.language_gcp_value
        } else {
            R.array.language_value
        }

        return Flowable.just(context.resources.getStringArray(arrayRes).toMutableList())
    }

    override fun searchPage(
        column: Column?, key: String, pageNo: Int, pageSize: Int
    ): Flowable<PageInfo<Album>> {
        // The key is searched within the current product, with the same adult flag rule as
        // loadFilteredAlbums; the column may be null and is passed through to each Album.
        return ServiceManager.createVodApi()
            .searchAlbums(
                pageNo, pageSize, key, getSearchKeyword(), "", "0",
                if (VodAppState.isAdultContentEnabled) 1 else 0
            )
            .map { ret ->
                val result = ret.data.result
                val list = result.pageContent.map {
                    Album.fromBeanWithColumn(it, column)
                }

                EntityHelper.makePage(result, list)
            }
    }

    override fun loadChannelAlbums(
        channel: Channel, pageNo: Int, pageSize: Int
    ): Flowable<PageInfo<Album>> {
        // Each returned bean is bound to the channel it was requested for, and the page is wrapped
        // with the default transformer.
        return ServiceManager.createVodApi().getChannelContent(
            pageNo, pageSize, channel.channelId, 0, 11, 0
        ).map { ret1Ret ->
            val result = ret1Ret.data.result
            val list = result.pageContent.map {
                Album.fromBeanWithChannel(it, channel)
            }

            EntityHelper.makePage(result, list)
        }.compose(RxHelper.defaultTransformer())
    }

    override fun searchSuggestions(productId: String): Flowable<MutableList<Column>> {
        // Pairs the CP list for productId with the product list for the current product name;
        // zipWith matches their emissions one to one.
        val list = ServiceManager.createProductApi().fetchProductCps(productId).doOnNext { ret ->
            if (ret.result.isNullOrEmpty()) {
                ApiCacheProxy.withProxy(ProductApi::class.java) {
                    it.fetchProductCps(productId)
                }
            }
        }

        val extensions = ServiceManager.createProductApi().fetchProducts(VodAppState.productName)

        return list.zipWith(extensions, { ret1, ret2 ->
            val listColumn = ret1.result
            // A null CP list yields an empty column list instead of an error.
            if (null == listColumn) return@zipWith mutableListOf<Column>()
            val list1 = ArrayList<Column>()
            listColumn.forEach { it ->
                val item = ret2.result.find {
                    it.productKey == VodAppState.productName
                }

                list1.add(Column.create(it, item?.extendData))
            }
            list1
        })
    }

    /**
     * Clears the target from the last background load; any Throwable raised while clearing is
     * swallowed.
     */
    fun releaseBackground() {
        backgroundTarget?.let {
            try {
                Glide.with(context).clear(backgroundTarget)
            } catch (ignored: Throwable) {
            }
        }
    }
}
