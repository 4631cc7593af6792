package com.callara.vod.ui.fragment.channel

import androidx.leanback.widget.HeaderItem

/**
 * Custom RowHeaderItem.
 * @see ChannelHeaderPresenter
 */
class ChannelHeaderItem(
    val url: String,
    name: String?,
    val color: String?
) : HeaderItem(name)
