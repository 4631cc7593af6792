/*
 * Adapts an AlbumBean from the VOD service to the Album interface, reading most fields straight
 * from the bean and turning missing text into empty strings. Column, channel and the fallback
 * album are optional sources for ids and flags, checked in a fixed priority order, with 0 or the
 * interface default when all are absent. Equality and hashing use only the album id, so instances
 * built from different beans with the same contentId count as one in sets and maps.
 */
package com.xyz.module.vod.album

import com.xyz.base.service.vod.bean.AlbumBean
import com.xyz.base.utils.TextUtils2.localize

open class BeanAlbum(
    private val albumBean: AlbumBean,
    private val column: Column? = null,
    private val channel: Channel? = null,
    private val fallbackAlbum: Album? = null,
) : Album {

    override val poster: String
        get() = albumBean.picUrl ?: albumBean.contentPosters

    override val blueRayImage: String
        get() {
            return albumBean.blueRayImg ?: ""
        }

    override val blueRayImageUrl: String
        get() {
            return albumBean.blueRayImg ?: ""
        }

    override val name: String
        get() = albumBean.albumTitle.localize(albumBean.contentName)

    override val albumId: Int
        get() = albumBean.contentId
    override val channelId: Int
        get() = channel?.channelId ?: fallbackAlbum?.channelId ?: 0
    override val columnId: Int
        get() = column?.id ?: channel?.columnId ?: fallbackAlbum?.columnId ?: 0

    override val score: String
        get() {
            return albumBean.score ?: ""
        }

    override val type: Int
        get() = if (albumBean.isAlbum == 1) -1 else albumBean.contentType

    override fun getChannelType(): Int {
        return channel?.channelType ?: super.getChannelType()
    }
    override fun isSeries(): Boolean {
        var flag = false
        if (albumBean.albumType == "1") {
            flag = true
        }
        return flag
    }

    override fun getEpisodeUpdatedText(): String {
        return albumBean.episodeUpdated
    }

    override val albumDesc: String
        get() {
            return albumBean.albumDesc.localize(albumBean.albumDesc)
        }

    override fun getEpisodeUpdated(): String {
        return albumBean.episodeUpdated ?: ""
    }

    override fun getEpisodeTotal(): Int {
        // A missing or non-numeric total such as "12+" becomes 0 instead of throwing.
        return albumBean.episodeTotal?.toIntOrNull() ?: 0
    }

    /**
     * hasFinished=-1 时，contentType 不为 5、6 且总集数等于已更新集数视为已完结
     * hasFinished=1 视为已完结
     * 其他值均是未完结
     */
    override fun isFinished(): Boolean {
        val albumBean = albumBean
        var flag = false
        if (albumBean.hasFinished == -1) {
            // The two counts are compared as raw values, so "20" against "20" is finished, and a
            // null updated count matches only a null total.
            if (albumBean.contentType != 6 && albumBean.contentType != 5 && albumBean.episodeTotal == albumBean.episodeUpdated) {
                flag = true
            }
        } else if (albumBean.hasFinished == 1) {
            flag = true
        }
        return flag
    }

    override val isPaid: Boolean
        get() {
            // The column's answer is used even when it is false; the channel is consulted only
            // when there is no column.
            return column?.isNoHistory ?: channel?.isPaid ?: super.isPaid
        }

    override val isVip: Boolean
        get() {
            return column?.isNoFavorite ?: channel?.isVip ?: super.isVip
        }

    override val localizedTitle: String
        get() {
            // The display name converted by toPinyinString is the fallback text for the "en"
            // lookup.
            return albumBean.albumTitle.localize(name.toPinyinString(), "en")
        }

    override fun getCornerMark(): String {
        return albumBean.cornerMark ?: ""
    }

    override fun hasMultilingual(): Boolean {
        return albumBean.havaMultilingual == 1
    }

    /**
     * 按接口返回的清晰度值换算清晰度等级
     */
    override fun getDefinitionLevel(): Int {
        // Any value not listed, including 0, maps to level 5.
        return when (albumBean.definition) {
            1 -> 4
            2 -> 3
            3 -> 0
            4 -> 1
            else -> 5
        }
    }

    override fun hasDolby(): Boolean {
        // Any positive value counts here, while the multilingual and multitrack flags need exactly
        // 1.
        return albumBean.havaDolby >= 1
    }

    override fun hasMultitrack(): Boolean {
        return albumBean.haveMultitrack == 1
    }

    override fun equals(other: Any?): Boolean {
        // Only another BeanAlbum can be equal, so a different Album implementation with the same
        // id is not.
        return other is BeanAlbum && other.albumId == albumId
    }

    override fun hashCode(): Int {
        return albumId.hashCode()
    }
}
