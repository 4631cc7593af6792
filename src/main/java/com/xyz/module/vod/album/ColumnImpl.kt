/*
 * Adapts a ColumnBean to Column, reading flags from its newline-separated key=value extend text
 * and the main-column marker from a separate JSON string.
 */
package com.xyz.module.vod.album

import com.xyz.base.service.product.bean.ColumnBean
import com.xyz.base.utils.TextUtils2.localize
import org.json.JSONObject

class ColumnImpl(private val columnBean: ColumnBean, private val extendJson: String?) : Column {
    /**
     * Built once on first access; each line containing '=' becomes an entry, e.g. "noHistory=true"
     * gives noHistory to "true", and a later duplicate key replaces an earlier one.
     */
    private val extendMap by lazy {
        (columnBean.extend ?: "").split("\n")
            .map { it.trim() }
            .filter { it.contains("=") }
            .map { it.split("=") }
            .associate { it[0] to it[1] }
    }

    /**
     * Malformed JSON or a missing or non-integer mainColumn gives false instead of throwing.
     */
    override val isMainColumn: Boolean
        get() = extendJson != null && runCatching { JSONObject(extendJson).getInt("mainColumn") == id }.getOrDefault(false)

    override val id: Int
        get() = columnBean.cpId

    /**
     * Uses the localized operation title when present, otherwise the plain name, otherwise an
     * empty string.
     */
    override val name: String
        get() = columnBean.operationTitle?.let { it.localize(columnBean.name) } ?: columnBean.name ?: ""

    override val type: Int
        get() = columnBean.recommendedType

    override val isCollapseHeader: Boolean
        get() = extendMap["collapseHeader"]?.toBoolean() ?: false

    override val isNoFavorite get() = extendMap["noFavorite"]?.toBoolean() ?: Column.ColumnDefaults.defaultFalse(this)

    override val isNoHistory get() = extendMap["noHistory"]?.toBoolean() ?: Column.ColumnDefaults.defaultFalse(this)

    override val password get() = extendMap["password"] ?: ""
}
