/*
 * Serializable program entry holding start and end times twice, as strings and as Long startTimeC
 * and endTimeC, plus a status flag apart from enable.
 */
package com.xyz.base.service.live.bean.vlive

import java.io.Serializable

class ProgramBean : Serializable {
    var contentType: String? = null
    var name: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var status = false
    var startTimeC: Long = 0
    var endTimeC: Long = 0
    var duration = 0
    var playUrlList:  String? = null
    var seq: String? = null
    var vedioId = 0
    var enable = false
    var albumName: String? = null
    var albumId = 0
    var albumTitle: String? = null
}
