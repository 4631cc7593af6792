/*
 * Drives a filtered album list: loadContent fetches the filter sets, onRefresh restarts paging and
 * shows the first page for the view's chosen filter, year and keyword, and onRetry fetches the
 * following page and appends it. The paging fields are shared: resetPaging marks the total unknown
 * and sets page 1 and 60 per page, createPageObservable reads and advances pageIndex, and
 * onRefresh records totalCount from each reply. Once view.currentPage reaches totalCount, no
 * request is made and view.clearFilters is called. Each subscription is added to getDisposables().
 */
package com.callara.vod.presenter

import android.content.Context
import com.callara.vod.contract.HomeContract
import com.callara.vod.contract.FilterSource
import com.callara.vod.contract.FilterView
import com.callara.vod.entity.FilterSet
import com.callara.vod.entity.PageInfo
import com.callara.vod.store.DeviceInfo
import com.callara.vod.ui.widget.ErrorView
import com.callara.vodlib.R
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.Album
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.IOException

class AlbumFilterPresenter constructor(context: Context,
                                       view: FilterView,
                                       model: FilterSource)
    : DisposablePresenter<FilterView, FilterSource>(context, view, model), HomeContract {

    // -1 while the total is not yet known
    private var totalCount: Int = 0
    /**
     * Number of the next page to ask the model for; resetPaging sets it to 1.
     */
    private var pageIndex: Int = 0
    /**
     * Items per request; only resetPaging assigns it, always to 60.
     */
    private var pageSize: Int = 0

    /**
     * Fetches the filter sets and hands them to the view, with showLoading2 as the indicator for
     * the whole call.
     */
    override fun loadContent() {
        if (DeviceInfo.isNetworkAvailable(context)) {
            // Filter sets load only when the network is up; a failure offers a retry that
            // loads them again.
            val disposable: Disposable = model.getFilterSets()
                    .compose(RxHelper.defaultTransformer())
                    .doOnSubscribe { view.showLoading2(true) }
                    .doFinally { view.showLoading2(false) }
                    .subscribe({ sets: MutableList<FilterSet> -> view.showFilterSets(sets) },
                            { e: Throwable -> view.showError(e, { loadContent() }) })
            getDisposables().add(disposable)
        } else {
            // With no network the error is shown without a retry action, so loading the sets again
            // needs another loadContent call.
            view.showError(ErrorView.NoNetworkConnectionException())
        }
    }

    /**
     * Requests the next page and appends it; totalCount is not updated here, so the end check
     * relies on the total from the last refresh. This path shows no loading indicator.
     */
    override fun onRetry() {
        if (DeviceInfo.isNetworkAvailable(context)) {
            val disposable: Disposable = createPageObservable()
                    .toFlowable(BackpressureStrategy.BUFFER)
                    .doFinally { if (isAllLoaded()) view.clearFilters() }
                    .subscribe({ info: PageInfo<Album> -> view.appendAlbums(info.getData()) },
                            { throwable: Throwable ->
                                if (DeviceInfo.isNetworkAvailable(context)) {
                                    // Errors that wrap another throwable are classified by the
                                    // wrapped one.
                                    val cause: Throwable = throwable.cause ?: throwable
                                    // The message depends on the wrapped cause (or the error
                                    // itself when it wraps none): an IOException
                                    // gives the network-failure text, anything else the
                                    // unknown-error text, and both add the retry hint.
                                    if (IOException::class.java.isAssignableFrom(cause.javaClass)) {
                                        view.showListError(Error(context.getString(R.string.fail_reason_network_connection_fail)
                                                + ", " + context.getString(R.string.fail_opt_retry), throwable),
                                                { onRetry() })
                                    } else {
                                        view.showListError(Error(context.getString(R.string.fail_reason_unknown_err)
                                                + ", " + context.getString(R.string.fail_opt_retry), throwable),
                                                { onRetry() })
                                    }
                                } else {
                                    // The network went down while the request ran, so the
                                    // no-connection error is shown instead of a retry message.
                                    view.showListError(ErrorView.NoNetworkConnectionException())
                                }
                            })
            getDisposables().add(disposable)
        } else {
            view.showListError(ErrorView.NoNetworkConnectionException())
        }
    }

    // The request of the last refresh: a newer tag choice drops it, so its late reply can't replace the newer list.
    private var refreshing: Disposable? = null

    override fun onRefresh() {
        // Resetting first makes the next request ask for page 1 and sets totalCount to -1, so
        // isAllLoaded is false and the request is always made.
        resetPaging()
        refreshing?.dispose()

        if (DeviceInfo.isNetworkAvailable(context)) {
            val disposable: Disposable = createPageObservable()
                    .toFlowable(BackpressureStrategy.BUFFER)
                    .doOnSubscribe { view.showLoading(true) }
                    .doFinally { view.showLoading(false) }
                    .subscribe({ info: PageInfo<Album> ->
                        totalCount = info.totalCount
                        // A refresh replaces the list, unlike onRetry, which appends.
                        view.showAlbums(info.getData())
                        // For example, with totalCount 45 and view.currentPage 45 after showing,
                        // there is nothing more to fetch and the filters are cleared.
                        if (isAllLoaded()) {
                            view.clearFilters()
                        }
                    }, { e: Throwable ->
                        e.printStackTrace()
                        // The retry action reruns the whole refresh, which resets paging again.
                        view.showListError(Error(context.getString(R.string.fail_reason_unknown_err)
                                + ", " + context.getString(R.string.fail_opt_retry), e),
                                { onRefresh() })
                        if (isAllLoaded()) {
                            view.clearFilters()
                        }
                    }, { view.showLoading(false) })
            getDisposables().add(disposable)
            // Kept so the next onRefresh can dispose it before starting.
            refreshing = disposable
        } else {
            view.showListError(ErrorView.NoNetworkConnectionException())
        }
    }

    /**
     * Replaces the zero defaults, so totalCount starts at -1 and pageIndex at 1.
     */
    init {
        resetPaging()
    }

    private fun isAllLoaded(): Boolean {
        // A negative total means unknown, so this is false before the first reply; with totalCount
        // 120 and view.currentPage 120 it is true.
        return totalCount >= 0 && view.currentPage >= totalCount
    }

    private fun createPageObservable(): Observable<PageInfo<Album>> {
        Logger.d("mItemCount=%d, mTotalItemCount=%s", view.currentPage, totalCount)
        if (isAllLoaded()) {
            Logger.message("No more movie to setAlbum")
            view.clearFilters()
            // An empty stream completes with no items, so the success callbacks never run but
            // doFinally still does.
            return Observable.empty()
        } else {
            // pageIndex is used and then incremented, and set back when the request fails: the first
            // call after a reset asks for page 1, the next for page 2.
            return model.loadFilteredAlbums(pageIndex++, pageSize, view.selectedFilter, view.yearFilter, view.keyword)
                    .toObservable()
                    .doOnError { pageIndex-- }
        }
    }

    /**
     * Only resetPaging sets the page size and the start values; both the constructor and onRefresh
     * go through it.
     */
    private fun resetPaging() {
        totalCount = -1
        pageIndex = 1
        pageSize = 60
    }
}
