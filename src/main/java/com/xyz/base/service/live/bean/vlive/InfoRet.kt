/*
 * Generic serializable wrapper: one nullable info payload plus ret and desc.
 */
package com.xyz.base.service.live.bean.vlive

import java.io.Serializable

class InfoRet<DATA> : Serializable {
    var info: DATA? = null
    var ret: String? = null
    var desc: String? = null
}
