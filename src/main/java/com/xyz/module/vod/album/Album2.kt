package com.xyz.module.vod.album

import com.xyz.base.service.vod.bean.AlbumDetailBean
import com.xyz.base.service.vod.bean.SubtitleBean
import com.xyz.module.vod.bean.PlayUrl
import java.io.Serializable
import java.util.Locale

/**
 * An album's detail as the detail and play pages show it: its facts, seasons, episodes and trailers
 * ([AlbumDetailModel] reads them from the VOD service's album info).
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
    val seasonNum: Int
    val seasons: List<SeasonInfo>
    val labels: String
    val directors: String
    val actors: String
    val area: String
    val language: String
    val description: String
    val onlineDate: String
    val duration: String
    val tagline: String
    val score: String
    val hasDolby: Boolean
    val isSeries: Boolean
    val isMovie: Boolean
    val isVip: Boolean get() = false
    val isPaid: Boolean get() = false
    val definitionLevel: Int get() = 2
    val episodeCount: Int
    val episodes: List<Episode>
    val trailers: List<Episode>
    val videoItemsList: List<Episode>

    /** One playable item of the album: an episode (type 0) or a trailer (type 1). */
    interface Episode : Serializable {
        val album: Album2
        val id: Int
        val seq: Int
        val type: Int
        val shortName: String
        val displayName: String
        val locale: Locale
        val firstPlaySourceValue: Source
        val hasSubtitle: Boolean
        var subtitlesList: List<Subtitle>
        var isPlaying: Boolean

        companion object {
            fun create(album: Album2, bean: AlbumDetailBean.VideoListBean): Episode = AlbumDetailModel.VideoItem(album, bean)

            fun createTrailer(album: Album2, bean: AlbumDetailBean.TrailerBean, index: Int): Episode =
                AlbumDetailModel.TrailerItem(album, bean, index)
        }
    }

    /** Where an episode plays from; customUrl (a resolved host) wins over the given url. */
    interface Source : Serializable {
        val contentType: String
        val url: String
        var customUrl: String?
        val dolbyIndexes: IntArray

        companion object {
            fun create(playUrl: PlayUrl, bean: AlbumDetailBean.VideoListBean): Source = AlbumDetailModel.PlaySource(playUrl, bean)

            fun createTrailer(bean: AlbumDetailBean.TrailerBean): Source = AlbumDetailModel.TrailerSource(bean)
        }
    }

    /** A subtitle file of an episode. */
    interface Subtitle : Serializable {
        val id: Int
        val videoId: Int
        val url: String
        val language: String
        val tag: String
        val format: String
        val isDefault: Boolean get() = false
        val isForced: Boolean get() = false

        companion object {
            private val OFF: Subtitle = EmptySubtitle()

            /** The "subtitles off" entry at the head of each episode's subtitle list. */
            fun off(): Subtitle = OFF

            /** The placeholder track that stands for "off" in the player's track list. */
            fun fake(): Subtitle = OFF

            fun fromBean(bean: SubtitleBean): Subtitle = AlbumDetailModel.SubtitleSource(bean)
        }
    }

    companion object {
        fun fromDetail(bean: AlbumDetailBean, album: Album?): Album2 = AlbumDetailModel(bean, album)

        fun fromSeasonDetail(bean: AlbumDetailBean, season: SeasonInfo?): Album2 = AlbumDetailModel(bean, season = season)
    }
}
