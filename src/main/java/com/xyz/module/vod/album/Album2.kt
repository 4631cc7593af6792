package com.xyz.module.vod.album

import com.xyz.base.service.vod.bean.AlbumDetailBean
import com.xyz.base.service.vod.bean.SubtitleBean
import com.xyz.module.vod.bean.PlayUrl
import java.io.Serializable
import java.util.Locale

/**
 * An album's details as the detail pages and the player show them: info texts, seasons, episodes
 * and trailers. [AlbumDetailModel] builds it from the album-info reply.
 */
interface Album2 : Serializable {
    val albumId: Int
    val channelId: Int
    val columnId: Int
    val name: String
    val title: String
    val poster: String
    val backgroundImage: String
    val type: Int
    val score: String
    val labels: String
    val directors: String
    val actors: String
    val area: String
    val language: String
    val description: String
    val tagline: String
    val onlineDate: String
    val duration: String
    val hasDolby: Boolean
    val isSeries: Boolean
    val isMovie: Boolean
    val isVip: Boolean get() = false
    val isPaid: Boolean get() = false
    val definitionLevel: Int get() = 2
    val seasonNum: Int
    val seasons: List<SeasonInfo>
    val episodes: List<Episode>
    val episodeCount: Int
    val trailers: List<Episode>
    val videoItemsList: List<Episode>

    /** One playable item: an episode (type 0) or a trailer (type 1). */
    interface Episode : Serializable {
        val album: Album2
        val id: Int
        val seq: Int
        val type: Int
        val shortName: String
        val displayName: String
        val locale: Locale
        val hasSubtitle: Boolean
        var isPlaying: Boolean
        var subtitlesList: List<Subtitle>
        val firstPlaySourceValue: Source

        companion object {
            fun create(album: Album2, bean: AlbumDetailBean.VideoListBean): Episode =
                AlbumDetailModel.VideoItem(album, bean)

            fun createTrailer(album: Album2, bean: AlbumDetailBean.TrailerBean, index: Int): Episode =
                AlbumDetailModel.TrailerItem(album, bean, index)
        }
    }

    /** Where an episode plays from; [customUrl], once resolved, replaces the given url. */
    interface Source : Serializable {
        val contentType: String
        var customUrl: String?
        val url: String
        val dolbyIndexes: IntArray

        companion object {
            fun create(playUrl: PlayUrl, bean: AlbumDetailBean.VideoListBean): Source =
                AlbumDetailModel.PlaySource(playUrl, bean)

            fun createTrailer(bean: AlbumDetailBean.TrailerBean): Source = AlbumDetailModel.TrailerSource(bean)
        }
    }

    /** A subtitle track of an episode. */
    interface Subtitle : Serializable {
        val id: Int
        val videoId: Int
        val language: String
        val isDefault: Boolean get() = false
        val isForced: Boolean get() = false
        val url: String
        val tag: String
        val format: String

        companion object {
            private val OFF: Subtitle = EmptySubtitle()

            /** The "no subtitle" choice that heads every episode's subtitle list. */
            fun off(): Subtitle = OFF

            fun fromBean(bean: SubtitleBean): Subtitle = AlbumDetailModel.SubtitleSource(bean)
        }
    }

    companion object {
        fun fromDetail(bean: AlbumDetailBean, album: Album?): Album2 = AlbumDetailModel(bean, album)

        fun fromSeasonDetail(bean: AlbumDetailBean, season: SeasonInfo): Album2 = AlbumDetailModel(bean, season = season)
    }
}
