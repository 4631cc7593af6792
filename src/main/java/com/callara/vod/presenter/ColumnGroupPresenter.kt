/*
 * Shows watch history grouped by key, hiding paid entries and dropping groups left empty.
 * onBackClicked loads the groups, filters them in the subscriber and passes the remaining map to
 * the view. A failure offers a retry that runs it again. Deleting one album's history reloads
 * through onBackClicked. onRefresh clears all history and shows an empty map at once, without
 * reloading.
 */
package com.callara.vod.presenter

import android.content.Context
import com.callara.vod.contract.AlbumDetailView
import com.callara.vod.contract.HistorySource
import com.callara.vod.contract.HistoryView
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.AlbumHistory

/**
 * 历史记录
 */
class ColumnGroupPresenter(context: Context, view: HistoryView, model: HistorySource) :
    DisposablePresenter<HistoryView, HistorySource>(context, view, model), AlbumDetailView {

    override fun onBackClicked() {
        Logger.trace()
        getDisposables().add(model.loadHistoryGroups()
            .compose(RxHelper.defaultTransformer())
            .doOnSubscribe { view.showLoading2(true) }
            .doFinally { view.showLoading2(false) }
            .subscribe({
                Logger.trace()
                // Each group keeps only entries whose isPaid is false, in their original
                // order.
                val removeHidden = it.mapValues {
                    // Each group gets its own copy, so removing entries through the iterator
                    // leaves the loaded lists untouched.
                    val visible = it.value.toMutableList()
                    val iterator = visible.iterator()
                    val hidden = mutableListOf<AlbumHistory>()
                    while (iterator.hasNext()) {
                        val i =iterator.next()
                        // privateAlbum: albums of a no-history column stay out of the list
                        if (i.isPaid) {
                            iterator.remove()
                            hidden.add(i)
                        }
                    }
                    return@mapValues visible
                }
                val toMutableMap = removeHidden.toMutableMap()
                // Example: {A: [paid], B: [paid, free]} becomes {A: [], B: [free]} above; A is
                // caught here and removed below, so only B reaches the view.
                val empty = toMutableMap.filter {
                    it.value.isEmpty()
                }
                // Keys come from the filtered copy, so toMutableMap is not being iterated while
                // entries are removed from it.
                val keys = empty.map {
                    it.key
                }
                keys.forEach {
                    toMutableMap.remove(it)
                }
                view.showHistory(toMutableMap)
            }, {
                view.showErrorWithRetry(it) {
                    onBackClicked()
                }
            }))
    }

    override fun onRefresh() {
        model.clearAllHistory()
        // The view is emptied directly instead of reloading, so it does not wait for the clear to
        // finish.
        view.showHistory(emptyMap())
    }

    override fun onAlbumClicked(album: Album) {
        model.deleteHistory(album)
        onBackClicked()
    }
}
