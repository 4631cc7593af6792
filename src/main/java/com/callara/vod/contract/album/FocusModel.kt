/*
 * Declares how a channel's FocusX items are loaded, returning them as a Flowable list.
 */
package com.callara.vod.contract.album

import com.xyz.base.app.mvp.Model
import com.callara.vod.entity.FocusX
import com.xyz.module.vod.album.Channel
import io.reactivex.Flowable

interface FocusModel : Model {
    fun loadFocus(channel: Channel): Flowable<List<FocusX>>
}
