/*
 * Declares a Presenter contract that takes a request to show focus items for a channel.
 */
package com.callara.vod.contract.album

import com.xyz.base.app.mvp.Presenter
import com.xyz.module.vod.album.Channel

interface FocusView : Presenter {

    fun showFocusRequest(channel: Channel)

}
