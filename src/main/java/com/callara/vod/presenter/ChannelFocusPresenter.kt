/*
 * Requests the focus list for a channel from the model and passes it to the list view. Failures
 * are only printed, through one shared consumer. Each subscription joins the inherited disposable
 * set.
 */
package com.callara.vod.presenter

import android.content.Context
import com.callara.vod.contract.album.FocusListView
import com.callara.vod.contract.album.FocusModel
import com.callara.vod.contract.album.FocusView
import com.xyz.module.vod.album.Channel
import io.reactivex.functions.Consumer

class ChannelFocusPresenter(context: Context, view: FocusListView, model: FocusModel) :
    DisposablePresenter<FocusListView, FocusModel>(context, view, model), FocusView {

    @Suppress("CheckResult")
    override fun showFocusRequest(channel: Channel) {
        getDisposables().add(
            model!!.loadFocus(channel)
                .subscribe(Consumer { list->
                    view!!.showFocusList(list)
                }, ChannelErrorConsumer)
        )
    }

    companion object{
        /**
         * Kept in the companion so every instance shares it; it holds no presenter state.
         */
        private val ChannelErrorConsumer: Consumer<Throwable> = Consumer<Throwable> { one ->
            one.printStackTrace()
        }
    }
}
