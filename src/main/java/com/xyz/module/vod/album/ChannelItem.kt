package com.xyz.module.vod.album

import com.xyz.base.service.vod.bean.ChannelBean
import com.xyz.base.utils.TextUtils2.localize
import kotlin.math.roundToInt

class ChannelItem(private val channelBean: ChannelBean, private val column: Column?) : Channel {

    /**
     * Only lines that contain '=' and don't start with '#' count. "a=b=c" gives a→b, and a
     * repeated key keeps its last value. Lines are not trimmed, so " #x=1" is kept under key "
     * #x". Null extendData gives an empty map.
     */
    val extendMap: Map<String, String> by lazy {
        channelBean.extendData?.lines()
            ?.filter { it.isNotBlank() && it.first() != '#' && it.contains("=") }
            ?.map { it.split("=") }
            ?.associate { it[0] to it[1] } ?: emptyMap()
    }

    override val columnId get() = column?.id ?: 0
    override val channelId get() = channelBean.operationTagId
    override fun getDisplayType() = extendMap["column"]?.toIntOrNull() ?: super.getDisplayType()
    override fun getCategoryId() = extendMap["complexType"]?.toIntOrNull() ?: super.getCategoryId()

    override val name: String
        get() = channelBean.operationTagTitle.localize(channelBean.operationTagName)
    override fun getLocalizedName(): String =
            channelBean.operationTagTitle.localize(name, "ol", "en")
    override fun getPoster() = channelBean.picUrl ?: ""
    override fun getSeq() = channelBean.seq
    override val type
        get() = when (channelBean.businessType) {
            0 -> 0
            1 -> 1
            2 -> 2
            3 -> 3
            else -> channelBean.businessType
        }
    override fun getPriority() = extendMap["childWidth"]?.toIntOrNull() ?: super.getPriority()
    override fun getSubtitle(): String = channelBean.extendData

    /**
     * When a column is given, its flag always wins and the map is read only when there is no
     * column. The same holds for isPaid.
     */
    override fun isVip() = column?.isNoFavorite ?: extendMap["noFavorite"]?.toBoolean() ?: super.isVip()
    override fun isPaid() = column?.isNoHistory ?: extendMap["noHistory"]?.toBoolean() ?: super.isPaid()

    /**
     * A tmpAlbumOrientation that is present but not numeric falls to the default, not to
     * albumOrientation.
     */
    override fun getChannelType() =
            (extendMap["tmpAlbumOrientation"] ?: extendMap["albumOrientation"])
            ?.toIntOrNull() ?: super.getSeq()
    override fun getRank() =
            extendMap["albumPosterOrientation"]?.toIntOrNull() ?: if (isLive()) 1 else 0
    /**
     * Fractional counts are rounded, e.g. "2.5" gives 3.
     */
    override fun getLayout() = extendMap["showLineCount"]?.toFloatOrNull()?.roundToInt() ?: super.getLayout()
    override fun getScale() = extendMap["aspectRatio"]?.toFloatOrNull() ?: super.getScale()
    //判断是否要显示title
    override fun isEnabled() = extendMap["isShowTitle"]?.toBoolean() ?: super.isEnabled()
    override fun getColor() = extendMap["indicatorColor"] ?: super.getColor()
    /**
     * toBoolean turns any text other than "true" (any case) into false rather than the default.
     */
    override fun isLive() = extendMap["isHPoster"]?.toBoolean() ?: super.isLive()
    override fun getStatus() = extendMap["childHeight"]?.toIntOrNull() ?: super.getStatus()
}
