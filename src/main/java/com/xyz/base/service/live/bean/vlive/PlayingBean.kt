/*
 * Serializable record keyed by channelId, holding Long startTime, endTime and now fields plus a
 * nullable list of nested ListBean entries.
 */
package com.xyz.base.service.live.bean.vlive

import java.io.Serializable

class PlayingBean : Serializable {
    var channelId = 0
    var contentType: String? = null
    /**
     * Separate property from contentType; the two names differ only in case, so each holds its own
     * value.
     */
    var contenttype: String? = null
    var name: String? = null
    var startTime: Long = 0
    var endTime: Long = 0
    var now: Long = 0
    var playUrlList: String? =null
    var duration = 0
    var albumId = 0
    var albumName: String? = null
    var cpId = 0
    var seq: String? = null
    var vedioId = 0
    var enable = false
    var albumTitle: String? = null
    var list: List<ListBean>? = null

    class ListBean : Serializable {
        var sort: String? = null
        var contentType: String? = null
        var m3u8Url: String? = null
        var codingGradeName: String? = null
        var codingGrade: String? = null
    }
}
