/*
 * Serializable channel record; every String field defaults to null, ints to 0.
 */
package com.xyz.base.service.live.bean.vlive

import java.io.Serializable

class ChannelBean : Serializable {
    var channelId = 0
    var kindId = 0
    var no: String? = null
    var name: String? = null
    var playing: String? = null
}
