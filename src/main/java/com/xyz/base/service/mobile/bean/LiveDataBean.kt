/*
 * Serializable holder for userId, two token strings and an int expireTime.
 */
package com.xyz.base.service.mobile.bean

import java.io.Serializable

class LiveDataBean : Serializable {
    var userId: String? = null
    var token: String? = null
    var expireTime = 0
    var token1: String? = null

}
