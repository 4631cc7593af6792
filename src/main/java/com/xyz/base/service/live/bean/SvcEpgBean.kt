/*
 * Serializable holder for one EPG entry; its start and end times appear both as Int fields and as
 * String fields.
 */
package com.xyz.base.service.live.bean

import java.io.Serializable

class SvcEpgBean : Serializable{
    var tvNo: String? = null
    var title: String? = null
    var showTime: String? = null
    var shortSynopsis: String? = null
    var startTime: Int = 0
    var endTime: Int = 0
    var startTimes: String? = null
    var endTimes: String? = null

    var epgDate : String? = null
}
