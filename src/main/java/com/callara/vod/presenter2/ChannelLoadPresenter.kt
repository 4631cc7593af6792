/*
 * Loads and pages a channel's albums and shows them through the listener. onLoad fetches the first
 * page with loadAlbums and switches to loadSubscribedAlbums if that errors or completes empty.
 * Each page it shows then triggers checkAndUpdateChannel, which compares two values from the view
 * and either renames the channel or reloads it. lastResponse, the loadedFromNetwork flag and the
 * shared disposables tie the calls together. onRefresh does nothing until a page has been stored,
 * and onRelease ends all work.
 */
package com.callara.vod.presenter2

import android.os.Handler
import android.os.Looper
import com.callara.vod.contract.ColumnView
import com.callara.vod.contract.FilterModel
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.PagedList
import java.util.concurrent.atomic.AtomicBoolean

class ChannelLoadPresenter(
        view: FilterModel?,
        listener: ColumnView?,
        channel: Channel
) : BasePresenter(view, listener, channel) {

    /**
     * Latest page shown; its nextPage() drives onRefresh, and it is null before the first success
     * and after onRelease.
     */
    private var lastResponse: PagedList<Album>? = null
    /**
     * Set to true inside the fallback lambdas when the fallback source is built, before it emits
     * or succeeds; checkAndUpdateChannel reads it to choose between renaming and reloading.
     */
    private var loadedFromNetwork: AtomicBoolean = AtomicBoolean(false)

    /**
     * Once disposed in onRelease, any later subscription added here is disposed at once, so the
     * presenter cannot be reused.
     */
    private var disposables: io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()
    /**
     * Empty-state toggles are posted through this handler, and onRelease removes any still
     * pending.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    // Compares the online and local channel versions and reloads the channel when they differ
    private fun checkAndUpdateChannel() {
        // With no view, nothing is checked and nothing is subscribed.
        view?.let { view ->
            val disposable = io.reactivex.Flowable.zip(
                    view.loadChannelTitle(channel),
                    view.loadChannelSubtitle(channel)
            ) { onlineVersion, localVersion ->
                onlineVersion to localVersion
            }.flatMap { (onlineVersion, localVersion) ->
                Logger.print("checkAndUpdateChannel >>> channel: ${channel.name}, hasLoadedFromNetwork: ${loadedFromNetwork.get()}, onlineVersion: $onlineVersion, localVersion: $localVersion")

                // The fallback already loaded the subscribed albums, so a mismatch only renames
                // the channel and emits nothing, which means showPage is not called again.
                return@flatMap if (loadedFromNetwork.get() && onlineVersion != localVersion) {
                    view.updateChannelName(channel, onlineVersion)
                    io.reactivex.Flowable.empty()
                } else {
                    // The first page came from loadAlbums, so a mismatch reloads via
                    // loadSubscribedAlbums and renames only after that stream completes; equal
                    // values end with no emission.
                    if (onlineVersion != localVersion) {
                        view.loadSubscribedAlbums(channel, PagedList.PageInfo2.getDefault())
                                .doOnComplete { view.updateChannelName(channel, onlineVersion) }
                                .doOnSubscribe { mainHandler.post { listener?.setEmptyVisible(true) } }
                                .doFinally { mainHandler.post { listener?.setEmptyVisible(false) } }
                                .compose(RxHelper.defaultTransformer())
                                .doOnError {
                                    // The error still reaches the outer subscriber, which then
                                    // shows it as a fatal error.
                                    it.printStackTrace()
                                }
                    } else {
                        io.reactivex.Flowable.empty()
                    }
                }
            }.compose(RxHelper.defaultTransformer())
                    .subscribe({
                        // Only the reload branch emits, so these calls run only after a mismatch
                        // on the non-fallback path.
                        listener?.showPage(it)
                        listener?.showChannel(channel)
                        lastResponse = it
                    }, {
                        it.printStackTrace()
                        listener?.showFatalError(it)
                    })
            disposables.add(disposable)
        }
    }

    override fun onLoad(channel: Channel) {
        val view = view ?: return

        // For example, if loadAlbums fails, loadSubscribedAlbums takes over and the flag becomes
        // true; if loadAlbums completes with no page, switchIfEmpty does the same.
        val disposable = view.loadAlbums(channel, PagedList.PageInfo2.getDefault())
                .onErrorResumeNext { _: Throwable ->
                    view.loadSubscribedAlbums(channel, PagedList.PageInfo2.getDefault())
                            .also {
                                loadedFromNetwork.set(true)
                            }
                }
                .switchIfEmpty { subscriber ->
                    view.loadSubscribedAlbums(channel, PagedList.PageInfo2.getDefault())
                            .also {
                                loadedFromNetwork.set(true)
                            }
                            .subscribe(subscriber)
                }
                .compose(RxHelper.defaultTransformer())
                .doOnSubscribe { listener?.setRefreshing(true) }
                .doFinally { listener?.setRefreshing(false) }
                .doOnError {
                    it.printStackTrace()
                    // The error is reported here, so the subscribe error handler below is left
                    // empty and only prevents an unhandled-error crash.
                    listener?.showNetworkError(it)
                }
                .subscribe({
                    listener?.showPage(it)
                    lastResponse = it
                    // Runs once for every emitted page, so a source that emits several pages
                    // starts several checks.
                    checkAndUpdateChannel()
                }, { })
        disposables.add(disposable)
    }

    override fun onRefresh(channel: Channel) {
        // Does nothing before the first page arrives or when the last page has no next page.
        if (lastResponse?.nextPage() != null) {
            view?.loadFilteredAlbums(channel, lastResponse!!.nextPage()!!)
                    ?.compose(RxHelper.defaultTransformer())
                    ?.doOnSubscribe { listener?.setLoadingVisible(true) }
                    ?.doFinally { listener?.setLoadingVisible(false) }
                    ?.doOnError { listener?.showError(it) }
                    ?.subscribe({
                        listener?.showAlbumPage(it)
                        lastResponse = it
                    }, { })
                    ?.let { disposables.add(it) }
        }
    }

    override fun onRelease() {
        // Clears posted empty-state toggles so the listener is not called after release.
        mainHandler.removeCallbacksAndMessages(null)
        disposables.dispose()
        lastResponse = null
    }

}
