/*
 * Defines the serializable album model that the rest of the module reads. Most members have
 * neutral defaults, such as an empty string, false, 0, or finished = true, so implementations
 * override only what their source supplies. The AlbumFactory companion chooses the implementation
 * from the source: a RealmAlbum, an AlbumBean alone or with a Channel, Column or Album context, a
 * Channel, or bare ids. The Bean variants pass that context to BeanAlbum, which reads ids and
 * paid/vip flags from it when the bean lacks them.
 */
package com.xyz.module.vod.album

import com.xyz.base.service.vod.bean.AlbumBean
import java.io.Serializable

/**
 * 专辑接口
 */
interface Album : Serializable {
    /**
     * 专辑静态图
     */
    val poster: String

    /**
     * 专辑长图
     */
    val blueRayImage: String

    /**
     * Defaults to an empty string, separate from blueRayImage; BeanAlbum fills both from the same
     * bean field.
     */
    val blueRayImageUrl: String get() = ""

    val name: String
    val albumId: Int
    val columnId: Int
    val channelId: Int
    val score: String
    val albumDesc: String

    val type: Int

    fun getChannelType(): Int = 0

    /**
     * 是否系列
     */
    fun isSeries(): Boolean = false

    /**
     * 是否付费, 默认不是付费
     */
    val isPaid: Boolean get() = false

    /**
     * 是否vip, 默认为false
     */
    val isVip: Boolean get() = false

    /**
     * 已更新集数
     */
    fun getEpisodeUpdated(): String = ""

    fun getEpisodeUpdatedText(): String = ""

    /**
     * 是否完结
     */
    fun isFinished(): Boolean = true
    /**
     * 集数（最多多少集）
     */
    fun getEpisodeTotal(): Int = 0

    val localizedTitle: String

    fun getCornerMark(): String = ""

    /**
     * Implementations that do not map a definition value report level 2.
     */
    fun getDefinitionLevel(): Int = 2

    fun hasDolby(): Boolean = false

    fun hasMultitrack(): Boolean = false

    fun hasMultilingual(): Boolean = false

    companion object AlbumFactory {
        fun fromRealm(realmAlbum: RealmAlbum): Album {
            return AlbumItem(realmAlbum)
        }

        fun fromBean(albumBean: AlbumBean): Album {
            val item = BeanAlbum(albumBean)
            return item
        }

        /**
         * BeanAlbum reads channelId, columnId, channel type, paid and vip values from the channel
         * when one is given; a null channel behaves like fromBean.
         */
        fun fromBeanWithChannel(albumBean: AlbumBean, channel: Channel?): Album {
            val item = BeanAlbum(albumBean, channel = channel)
            return item
        }

        /**
         * The column's id takes priority over any channel or fallback id when BeanAlbum computes
         * columnId.
         */
        fun fromBeanWithColumn(albumBean: AlbumBean, column: Column?): Album {
            val item = BeanAlbum(albumBean, column = column)
            return item
        }

        /**
         * The album is consulted only for channelId and columnId, and only after any column or
         * channel.
         */
        fun fromBeanWithAlbum(albumBean: AlbumBean, album: Album?): Album {
            val item = BeanAlbum(albumBean, fallbackAlbum = album)
            return item
        }

        fun fromChannel(channel: Channel): Album {
            return ChannelAlbumItem(channel)
        }

        /**
         * Carries only ids; every other member keeps what EmptyAlbum returns.
         */
        fun fromIds(albumId: Int, channelId: Int, columnId: Int): Album {
            return EmptyAlbum(albumId, channelId, columnId)
        }
    }

}
