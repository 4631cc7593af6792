/*
 * Loads album pages filtered by the channel's filter items. onLoad requests the default first page
 * and stores it in lastResponse, and onRefresh requests that page's nextPage with the same
 * filters. Only a DefaultChannel supplies filters; for any other channel onLoad makes no request,
 * so lastResponse stays null and onRefresh does nothing. All subscriptions share one composite
 * that onRelease disposes.
 */
package com.callara.vod.presenter2

import com.callara.vod.contract.ColumnView
import com.callara.vod.contract.DefaultChannel
import com.callara.vod.contract.FilterModel
import com.callara.vod.entity.FilterItem
import com.xyz.base.app.rx.RxHelper
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.PagedList

class FilterPresenter(
        view: FilterModel?,
        listener: ColumnView?,
        channel: Channel
) : BasePresenter(view, listener, channel) {

    private var lastResponse: PagedList<Album>? = null
    /**
     * Created on first use. After onRelease disposes it, any subscription added later is disposed
     * immediately.
     */
    private val disposables by lazy { io.reactivex.disposables.CompositeDisposable() }

    /**
     * Read again on each access, so onLoad and onRefresh both use the channel's current filter
     * items.
     */
    private val filters: List<FilterItem>
        get() = if (channel is DefaultChannel) channel.filterItems else emptyList()

    override fun onLoad(channel: Channel) {
        // With no filters, no request is sent and the refreshing indicator is never shown.
        if (filters.isNotEmpty()) {
            view?.loadAlbumsByFilter(PagedList.PageInfo2.getDefault(), *filters.toTypedArray())
                    ?.compose(RxHelper.defaultTransformer())
                    ?.doOnSubscribe { listener?.setRefreshing(true) }
                    ?.doFinally { listener?.setRefreshing(false) }
                    ?.doOnError {
                        it.printStackTrace()
                        listener?.showNetworkError(it)
                    }
                    ?.subscribe({
                        listener?.showPage(it)
                        lastResponse = it
                    }, {})
                    ?.let { disposables.add(it) }
        }
    }

    override fun onRefresh(channel: Channel) {
        // A null nextPage marks the last page, so the call ends here.
        lastResponse?.nextPage()?.let { pageInfo ->
            view?.loadAlbumsByFilter(pageInfo, *filters.toTypedArray())
                    ?.compose(RxHelper.defaultTransformer())
                    ?.doOnSubscribe { listener?.setLoadingVisible(true) }
                    ?.doFinally { listener?.setLoadingVisible(false) }
                    ?.doOnError {
                        it.printStackTrace()
                        // The error is reported here, and the empty subscribe handler below only
                        // absorbs it.
                        listener?.showError(it)
                    }
                    ?.subscribe({
                        listener?.showAlbumPage(it)
                        lastResponse = it
                    }, {})
                    ?.let { disposables.add(it) }
        }
    }

    override fun onRelease() {
        disposables.dispose()
    }

}
