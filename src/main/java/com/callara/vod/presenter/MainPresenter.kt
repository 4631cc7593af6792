/*
 * Drives two load paths for the main screen. hideLoadError searches albums by the model's current
 * keyword and shows the channel info. showLoadError, when the network is up, loads suggestions and
 * shows them as items, with a loading indicator and a retry on error. Both paths use the default
 * Rx transformer and register with the inherited disposable set, so they end when the presenter
 * releases.
 */
package com.callara.vod.presenter

import android.content.Context
import com.callara.vod.PlayerSupport
import com.callara.vod.contract.IMain
import com.callara.vod.contract.LoadRetryView
import com.callara.vod.contract.SearchDataSource
import com.callara.vod.store.DeviceInfo
import com.callara.vod.ui.widget.ErrorView
import com.callara.vodlib.R
import com.xyz.base.app.rx.RxHelper
import io.reactivex.functions.Consumer

class MainPresenter(context: Context, view: IMain.IView, model: SearchDataSource) :
    DisposablePresenter<IMain.IView, SearchDataSource>(context, view, model), LoadRetryView {

    override fun hideLoadError() {
        val searchDisposable = model!!.searchAlbums(model.getSearchKeyword())
            .compose(RxHelper.defaultTransformer())
            .subscribe(Consumer { searchInfo->
                view!!.showChannelInfo(searchInfo)
                // The background image value is also shown as a message, but only when the model's
                // blocked test passes and the player is supported.
                if (model.isKeywordBlocked(searchInfo.getBgImg())
                    && PlayerSupport.isSupported()) {
                    view!!.showMessage(searchInfo.getBgImg())
                }
            }, MainErrorConsumer)
        getDisposables().add(searchDisposable!!)
    }

    override fun showLoadError() {
        if (DeviceInfo.isNetworkAvailable(context)) {
            val searchDisposable = model!!.searchSuggestions(model.getSearchKeyword())
                .compose(RxHelper.defaultTransformer())
                .doOnSubscribe(Consumer { view!!.showLoading2(true, context.getString(R.string.tips_loading)) })
                .doOnTerminate { view!!.showLoading2(false) }
                .subscribe(Consumer { channels->
                    view!!.showItems(channels)
                }, Consumer { throwable->
                    view!!.showError(throwable) {
                        // The retry re-enters this method, so every retry checks the network again
                        // first.
                        showLoadError()
                    }
                })
            getDisposables().add(searchDisposable!!)
        } else {
            // No request is made offline; the view gets a no-connection error instead.
            view!!.showError(ErrorView.NoNetworkConnectionException())
        }
    }

    companion object{
        private val MainErrorConsumer: Consumer<Throwable> = Consumer<Throwable> {
            it.printStackTrace()
        }
    }
}
