package com.xyz.base.service.mobile.bean

import java.io.Serializable

/**
 * A set-top box bound to a phone user's account (PhoneUserResultVo.stbList), beside [ResultPhoneDo].
 */
class ResultStbDo : Serializable {
    var userAccount: String? = null
    var mac: String? = null
    var sn: String? = null
    var ctime: String? = null
    var id = 0
}
