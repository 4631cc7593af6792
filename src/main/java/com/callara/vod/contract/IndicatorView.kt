/*
 * Presenter contract that shows indicators with their channels and shows the selected Column.
 */
package com.callara.vod.contract

import com.callara.vod.entity.Indicator
import com.xyz.base.app.mvp.Presenter
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column

interface IndicatorView : Presenter {
    /**
     * The default body is empty, so implementers may skip this method.
     */
    fun showIndicators(
        indicators: List<Indicator>,
        channels: List<Channel>,
    ) {
    }
    fun showSelectedVideo(option: Column)
}
