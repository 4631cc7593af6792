package com.callara.vod.contract.album

import com.callara.vod.base.IModel
import com.callara.vod.entity.FocusX
import com.xyz.module.vod.album.Channel
import io.reactivex.Flowable

interface FocusModel : IModel {
    /**
     * Emits the focus items for the given channel as one list.
     */
    fun loadFocus(channel: Channel): Flowable<List<FocusX>>
}
