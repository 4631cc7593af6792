package com.callara.vod.ui.fragment.channel

import androidx.leanback.widget.s_2

class ChannelPresenterSelector : ClassPresenterSelector() {

    init {
        val channelListRowPresenter = ChannelListRowPresenter(2)
            .apply {
                // Replaces the TitleHeaderPresenter set in the base class init, so channel rows
                // use the image header.
                headerPresenter = ChannelHeaderPresenter()
                I(false)
            }
        registerPresenter(
            s_2::class.java,
            channelListRowPresenter,
            AlbumPresenter::class.java
        )
    }
}
