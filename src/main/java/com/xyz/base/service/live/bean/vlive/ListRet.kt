/*
 * Same shape as InfoRet, but the payload is a nullable list.
 */
package com.xyz.base.service.live.bean.vlive

import java.io.Serializable

class ListRet<DATA> : Serializable {
    var list: List<DATA>? = null
    var ret: String? = null
    var desc: String? = null
}
