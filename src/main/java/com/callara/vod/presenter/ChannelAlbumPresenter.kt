/*
 * Loads a channel's albums page by page, 60 per page: each onChannelSelected call requests the
 * page after the last loaded one, unless every page is loaded or that page is already being
 * fetched. currentPage and totalPage come from each reply, and requestedPage marks the pending
 * page until the request succeeds or fails. The first page uses showLoading2 as its indicator,
 * later pages use setLoading.
 */
package com.callara.vod.presenter

import android.content.Context
import com.callara.vod.contract.ChannelAlbumSource
import com.callara.vod.contract.ChannelPageView
import com.callara.vod.contract.ChannelSelectView
import com.callara.vod.entity.PageInfo
import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel

class ChannelAlbumPresenter constructor(context: Context,
                                        view: ChannelPageView,
                                        model: ChannelAlbumSource)
    : DisposablePresenter<ChannelPageView, ChannelAlbumSource>(context, view, model), ChannelSelectView {

    /**
     * Number of the last page received, 0 before any reply.
     */
    private var currentPage: Int = 0
    // page currently being fetched, 0 when no request is pending
    private var requestedPage: Int = 0
    /**
     * Int.MAX_VALUE until the first reply, so the end check cannot stop the first request.
     */
    private var totalPage: Int = Int.MAX_VALUE
    /**
     * Makes showEmpty run only once, however often the end is reached again.
     */
    private var endReached: Boolean = false

    override fun onChannelSelected(channel: Channel) {
        // For example, with currentPage 3 and totalPage 3, nothing is requested.
        if (currentPage >= totalPage) {
            if (!endReached){
                view.showEmpty()
                endReached = true
            }
            Logger.print(">>>> 已加载所有页")
            return
        } else if (requestedPage == currentPage + 1) {
            Logger.print(">>>> 正在加载频道（id: ${channel.channelId}）的第 $requestedPage 页，忽略请求")
            return
        } else {
            // With currentPage 2 this asks for page 3, and a second call before the reply hits the
            // check above and is ignored.
            requestedPage = currentPage + 1
        }

        val disposable = model.loadChannelAlbums(channel, requestedPage, 60)
                .doOnSubscribe{
                    if (requestedPage == 1) {
                        view.showLoading2(true)
                    } else {
                        view.setLoading(true)
                    }
                }
                .subscribe({ info: PageInfo<Album> ->
                    currentPage = info.currentPage
                    totalPage = info.totalPage
                    // Clearing the pending mark lets the next call request the following page.
                    requestedPage = 0

                    view.showAlbums(info.getData())
                    view.showChannelTab(info.totalCount)
                }, {
                    e: Throwable ->
                    e.printStackTrace()
                    if (requestedPage == 1) {
                        view.showLoading2(false)
                    } else {
                        view.setLoading(false)
                    }
                    // currentPage stays the same, so the next call asks for the failed page again.
                    requestedPage = 0
                }, {
                    // On completion currentPage already holds the page just received, so page 1
                    // turns off showLoading2 and later pages turn off setLoading.
                    if (currentPage == 1) {
                        view.showLoading2(false)
                    } else {
                        view.setLoading(false)
                    }
                })

        getDisposables().add(disposable)
    }
}
