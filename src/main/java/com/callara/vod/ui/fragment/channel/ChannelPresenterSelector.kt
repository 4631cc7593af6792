/*
 * Maps ListRow to a ChannelListRowPresenter with medium zoom (factor 2), channel headers and no
 * row shadow, registering AlbumPresenter's class alongside it.
 */
package com.callara.vod.ui.fragment.channel

import androidx.leanback.widget.ListRow

class ChannelPresenterSelector : ClassPresenterSelector() {

    init {
        val channelListRowPresenter = ChannelListRowPresenter(2)
            .apply {
                headerPresenter = ChannelHeaderPresenter()
                shadowEnabled = false
            }
        registerPresenter(
            ListRow::class.java,
            channelListRowPresenter,
            AlbumPresenter::class.java
        )
    }
}
