/*
 * Loads a column's album list page by page into a VideoListView. It tries the related-page source
 * first and falls back to the album-page source when that fails or emits nothing. Paging state
 * comes from each response, and every successful page triggers checkAndUpdateColumn. That method
 * zips two per-column values from the model. When they differ, it either saves the online value
 * (after a fallback load) or reloads page 1 and restarts paging from it.
 */
package com.callara.vod.presenter

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.callara.vod.contract.AlbumDataSource
import com.callara.vod.contract.IndicatorView
import com.callara.vod.contract.VideoListView
import com.callara.vod.entity.Indicator
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import io.reactivex.Flowable
import java.util.concurrent.atomic.AtomicBoolean

class ColumnPagePresenter(context: Context, view: VideoListView, model: AlbumDataSource) :
    DisposablePresenter<VideoListView, AlbumDataSource>(context, view, model), IndicatorView {

    /**
     * Page currently in flight, or 0 when idle; it also guards against duplicate requests.
     */
    private var requestingPage = 0
    private var currentPage = 0
    private var allPagesLoaded = false
    /**
     * Starts at Int.MAX_VALUE so the completed branch cannot run before a response supplies the
     * real total.
     */
    private var totalPages = Int.MAX_VALUE
    /**
     * Set inside Rx callbacks when the album-page fallback is used; checkAndUpdateColumn reads it
     * to choose between saving and reloading.
     */
    private var hasLoadedFromNetwork = AtomicBoolean(false)
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    override fun showSelectedVideo(column: Column) {
        // Once currentPage reaches totalPages no request is made, and allPagesLoaded keeps
        // showLoadCompleted to the first such call.
        if (currentPage >= totalPages) {
            if (!allPagesLoaded) {
                view.showLoadCompleted()
                allPagesLoaded = true
            }
            Logger.log(">>>> 已加载所有页")
            return
        }
        // Example: currentPage 2 with requestingPage 3 means page 3 is still loading, so the
        // repeat call is dropped.
        if (requestingPage == currentPage + 1) {
            Logger.log(">>>> 正在加载栏目（id: $column）的第 $requestingPage 页，忽略请求")
            return
        }
        requestingPage = currentPage + 1
        // Pages hold 60 items; the fallback is built inside the error handler and Flowable.defer,
        // so fetchAlbumPage runs only after the first source fails or completes empty.
        getDisposables().add(model.fetchRelatedPage(column, requestingPage, 60)
            .onErrorResumeNext { _: Throwable ->
                val e = model.fetchAlbumPage(column, requestingPage, 60)
                hasLoadedFromNetwork.set(true)
                e
            }
            .switchIfEmpty(Flowable.defer {
                val f = model.fetchAlbumPage(column, requestingPage, 60)
                hasLoadedFromNetwork.set(true)
                f
            })
            .compose(RxHelper.defaultTransformer())
            .doOnSubscribe {
                if (requestingPage == 1) { // 仅在第一页时显示
                    view.showLoading2(true)
                } else {
                    view.setRefreshing(true)
                }
            }.doFinally {
                view.showLoading2(false)
                view.setRefreshing(false)
            }.subscribe({
                // Paging follows the response's own numbers; currentPage 3 with totalPage 3 sends
                // the next call into the completed branch.
                currentPage = it.currentPage
                totalPages = it.totalPage
                requestingPage = 0
                view.appendAlbums(it.data)
                checkAndUpdateColumn(column)
            }, { e ->
                e.printStackTrace()
                // Clearing requestingPage lets a later call retry the same page.
                requestingPage = 0
                view.showError(e)
            }))
    }

    private fun checkAndUpdateColumn(column: Column) {
        getDisposables().add(model.fetchDownloadUrl(column)
            .zipWith(model.fetchPlayUrl(column),
                { onlineVersion, localVersion ->
                    onlineVersion to localVersion
                })
            .flatMap {
                val (onlineVersion, localVersion) = it
                Logger.log("checkAndUpdateColumn >>> column: ${column.name}, hasLoadedFromNetwork: ${hasLoadedFromNetwork.get()}, onlineVersion: $onlineVersion, localVersion: $localVersion")
                when {
                    // After a fallback load the data is already fresh, so only the online value is
                    // recorded and nothing is emitted.
                    hasLoadedFromNetwork.get() && onlineVersion != localVersion -> {
                        model.saveHistory(column, onlineVersion)
                        Flowable.empty()
                    }

                    onlineVersion != localVersion -> {
                        model.fetchAlbumPage(column, 1, 60)
                             .doOnNext { model.saveHistory(column, onlineVersion) }
                             .doOnSubscribe { mainHandler.post { view.setHasMore(true) } }
                             .doFinally { mainHandler.post { view.setHasMore(false) } }
                             .compose(RxHelper.defaultTransformer())
                             .doOnError {
                                 it.printStackTrace()
                                 view.showError(it)
                             }
                    }

                    else -> { // 版本一致时，不查询网络
                        Flowable.empty()
                    }
                }
            }
            .compose(RxHelper.defaultTransformer())
            .subscribe({
                // A reload returns page 1, so paging restarts there and its items are appended to
                // the view.
                currentPage = it.currentPage
                totalPages = it.totalPage
                requestingPage = 0
                view.dismissLoading() // 在第一页加载完成后，关闭加载视图
                view.appendAlbums(it.data)
                view.showDetail(column)
            }, {
                it.printStackTrace()
                view.showError(it)
            }))
    }

    override fun showIndicators(indicators: List<Indicator>, channels: List<Channel>) {
        // Calls IndicatorView's own default implementation.
        super<IndicatorView>.showIndicators(indicators, channels)
    }
}
