/*
 * Serializable holder for one channel's numbers, names, logo, live and record URLs, EPG details
 * and flags. The playlist is kept twice, as a list of PlaylistBean entries and as a raw string, in
 * separate fields that nothing here links.
 */
package com.xyz.base.service.live.bean

import java.io.Serializable

class ChannelBean : Serializable {

    var epgFileType: String? = null

    var tvNo: String? = null
    /**
     * 频道ID
     */
    var id: Int = 0

    var tvLogicalNo: String? = null

    var serviceId: String? = null

    var recordUrl: String? = null

    var liveUrl: String? = null

    /**
     * Numeric with a default of 0, unlike most fields here, which are nullable strings.
     */
    var timeshift: Int = 0

    var tvName: String? = null


    var tvLogo: String? = null

    var epgAddress: String? = null


    var targetTitle: String? = null

    var livePass: String? = null

    var tsid: String? = null

    var onid: String? = null

    var targetDomain: String? = null

    var extend : String? = null

    var playlist : List<PlaylistBean>? = null

    var playlistStr : String? = null

    var hasEpg : String? = null

    var mediaType: String? = null

    var flag: String? = null

    var hasRecord: String? = null

    class PlaylistBean : Serializable {
        var type: String? = null
        var url: String? = null
        var sort: Int = 0
    }
}
