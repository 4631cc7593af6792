/*
 * Presents a ChannelBean, optionally tied to a Column, as a Channel. Most display settings come
 * from key=value lines in the bean's extendData, parsed once into extendMap. A missing or
 * unparsable entry falls back to the Channel interface default. When a column is present, its
 * flags decide isVip and isPaid ahead of the map.
 */
package com.xyz.module.vod.album

import com.xyz.base.service.vod.bean.ChannelBean
import com.xyz.base.utils.TextUtils2.localize
import kotlin.math.roundToInt

class ChannelItem(private val channelBean: ChannelBean, private val column: Column?) : Channel {

    /**
     * Built on first read: blank lines, lines starting with '#' and lines without '=' are dropped,
     * and keys and values are not trimmed. Only the first two parts of a split are kept, so
     * "a=b=c" maps a to b. A later duplicate key wins, and null extendData gives an empty map.
     */
    val extendMap: Map<String, String> by lazy {
        channelBean.extendData?.lines()
            ?.filter { it.isNotBlank() && it.first() != '#' && it.contains("=") }
            ?.map { it.split("=") }
            ?.associate { it[0] to it[1] } ?: emptyMap()
    }

    override val columnId get() = column?.id ?: 0
    override val channelId get() = channelBean.operationTagId
    override val displayType get() = extendMap["column"]?.toIntOrNull() ?: super.displayType
    override val categoryId get() = extendMap["complexType"]?.toIntOrNull() ?: super.categoryId

    override val name: String
        get() = channelBean.operationTagTitle.localize(channelBean.operationTagName)
    override val localizedName: String
        get() = channelBean.operationTagTitle.localize(name, "ol", "en")
    override val poster get() = channelBean.picUrl ?: ""
    override val seq get() = channelBean.seq
    override val type
        get() = when (channelBean.businessType) {
            0 -> 0
            1 -> 1
            2 -> 2
            3 -> 3
            else -> channelBean.businessType
        }
    override val priority get() = extendMap["childWidth"]?.toIntOrNull() ?: super.priority
    override val subtitle: String get() = channelBean.extendData

    /**
     * A present column's isNoFavorite wins even over a noFavorite entry. toBoolean yields true
     * only for "true", ignoring case.
     */
    override val isVip get() = column?.isNoFavorite ?: extendMap["noFavorite"]?.toBoolean() ?: super.isVip
    override val isPaid get() = column?.isNoHistory ?: extendMap["noHistory"]?.toBoolean() ?: super.isPaid

    /**
     * tmpAlbumOrientation is chosen over albumOrientation whenever it exists, so a non-integer tmp
     * value falls back to the default rather than to albumOrientation.
     */
    override val channelType
        get() = (extendMap["tmpAlbumOrientation"] ?: extendMap["albumOrientation"])
            ?.toIntOrNull() ?: super.seq
    /**
     * Without albumPosterOrientation, the value is 1 when isHPoster makes isLive true, otherwise
     * 0.
     */
    override val rank
        get() = extendMap["albumPosterOrientation"]?.toIntOrNull() ?: if (isLive) 1 else 0
    /**
     * showLineCount may be fractional: "2.5" rounds to 3.
     */
    override val layout get() = extendMap["showLineCount"]?.toFloatOrNull()?.roundToInt() ?: super.layout
    override val scale get() = extendMap["aspectRatio"]?.toFloatOrNull() ?: super.scale
    //判断是否要显示title
    override val isEnabled get() = extendMap["isShowTitle"]?.toBoolean() ?: super.isEnabled
    override val color get() = extendMap["indicatorColor"] ?: super.color
    override val isLive get() = extendMap["isHPoster"]?.toBoolean() ?: super.isLive
    override val status get() = extendMap["childHeight"]?.toIntOrNull() ?: super.status
}
