/*
 * Serializable bean holding a kind id, name and ver string.
 */
package com.xyz.base.service.live.bean.vlive

import java.io.Serializable

class CategoryBean : Serializable {
    var kindId = 0
    var name: String? = null
    var ver: String? = null
}
