/*
 * Serializable holder for a category's name, code, version, sort order, id and extend string.
 */
package com.xyz.base.service.live.bean

import java.io.Serializable

class CategoryBean : Serializable {

    var typeName: String? = null

    var typeCode: String? = null

    var version: String? = null

    /**排序*/
    var seq: Int = 0
    var id: Int = 0

    var extend : String? = null
}
