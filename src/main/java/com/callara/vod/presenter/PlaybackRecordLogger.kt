/*
 * Consumer that logs the boolean result of a playback-record report.
 */
package com.callara.vod.presenter

import com.xyz.base.utils.Logger
import io.reactivex.functions.Consumer

object PlaybackRecordLogger : Consumer<Boolean> {
    override fun accept(result: Boolean) {
        Logger.p("上报播放记录: $result")
    }
}
