/*
 * Defines a serializable, read-only view of a content column. Its companion factory builds a
 * ColumnImpl from a ColumnBean plus optional extend JSON, and ColumnDefaults supplies a shared
 * false value for flags.
 */
package com.xyz.module.vod.album

import com.xyz.base.service.product.bean.ColumnBean
import java.io.Serializable

interface Column : Serializable {
    companion object ColumnFactory {
        fun create(columnBean: ColumnBean, extendJson: String?): Column = ColumnImpl(columnBean, extendJson)
    }

    val type: Int

    val id: Int

    val name: String

    val isMainColumn: Boolean

    //是否有类似Header的聚合
    val isCollapseHeader: Boolean

    //是否不支持收藏
    val isNoFavorite: Boolean

    val isNoHistory: Boolean

    // 密码
    val password: String

    object ColumnDefaults {
        fun defaultFalse(column: Column): Boolean = false
    }
}
