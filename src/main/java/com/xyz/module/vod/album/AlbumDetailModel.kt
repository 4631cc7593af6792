/*
 * Adapts an AlbumDetailBean, plus an optional Album and SeasonInfo, to the Album2 interface.
 * Identity values such as albumId, columnId, isVip and isPaid come from the Album first, then the
 * SeasonInfo, then the bean. Text values pass through localize. The bean's videos and trailers are
 * wrapped into Album2.Episode objects once. Later, episodes and trailers are picked from that
 * cached list by their type value, 0 or 1. The nested classes supply the Episode, Source and
 * Subtitle implementations for trailers, videos, play URLs and subtitle files.
 */
package com.xyz.module.vod.album

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xyz.base.service.vod.bean.AlbumDetailBean
import com.xyz.base.service.vod.bean.SubtitleBean
import com.xyz.base.utils.CodecUtils
import com.xyz.base.utils.TextUtils2.localize
import com.xyz.module.vod.bean.PlayUrl
import java.util.Locale

class AlbumDetailModel(private val albumDetailBean: AlbumDetailBean, private val album: Album? = null, private val season: SeasonInfo? = null)
    : Album2 {
    /**
     * Built on first access and cached, so every later read returns the same Episode objects.
     * Regular videos come first, followed by trailers indexed by their position in the trailer
     * list. A null trailer list adds nothing.
     */
    private val videoItems by lazy {
        albumDetailBean.videoList.map {
            Album2.Episode.create(this, it)
        } + (albumDetailBean.trailer?.mapIndexed { index, it -> Album2.Episode.createTrailer(this, it, index) } ?: emptyList())
    }

    override val labels
        get() = (albumDetailBean.labels?.replace("|", ", ")).localize()

    /**
     * True only when havaDolby is 2 or more; a value of 1 counts as no Dolby.
     */
    override val hasDolby
        get() = albumDetailBean.havaDolby > 1

    override val directors
        get() = (albumDetailBean.directors?.replace("|", ", ")).localize()

    /**
     * An empty or null onlineDate falls back to the year. The year is used only if it parses as an
     * integer greater than 0; otherwise the result is "".
     */
    override val onlineDate
        get() = when {
            !TextUtils.isEmpty(albumDetailBean.onlineDate) -> albumDetailBean.onlineDate
            (albumDetailBean.year.toString().toIntOrNull() ?: 0) > 0 -> albumDetailBean.year.toString()
            else -> ""
        }

    /**
     * Keeps only entries whose season string is all digits, so "2" is kept and "S2" is dropped.
     * The kept entries are sorted ascending. If seasonsList is null, a single SeasonInfo built
     * from this model is returned instead. A non-null list whose entries are all filtered out
     * gives an empty list, not that fallback.
     */
    override val seasons
        get() = albumDetailBean.seasonsList?.filter { it.season.isNullOrEmpty().not() && TextUtils.isDigitsOnly(it.season) }?.map {
            SeasonInfo(albumId, it.season.toInt(), it.albumId, columnId)
        }?.toMutableList()?.run {
            sortWith(SeasonComparator)
            toList()
        } ?: SeasonInfo().apply {
            albumId = this@AlbumDetailModel.albumId
            columnId = this@AlbumDetailModel.columnId
            seasonNum = this@AlbumDetailModel.seasonNum
            shellAlbumId = this@AlbumDetailModel.albumId
        }.let {
            listOf(it)
        }

    /**
     * Each "|"-separated part is tried as a region code and replaced by its display country name.
     * The part is kept when that name is empty or "und", or when the name contains the part
     * itself, as happens for an unknown code that Locale echoes back. Any exception returns the
     * raw area.
     */
    override val area
        get() = try {
            albumDetailBean.area.localize().split("|").toList().joinToString(", ") {
                try {
                    val name = Locale("", it).displayCountry
                    if (name.isNotEmpty() && !name.contains(it, ignoreCase = true) && name != "und") name else it
                } catch (e: Throwable) {
                    it
                }
            }
        } catch (e: Throwable) {
            albumDetailBean.area ?: ""
        }

    override val language
        get() = albumDetailBean.language ?: ""

    override val description
        get() = albumDetailBean.albumDesc.localize(albumDetailBean.albumDesc)

    /**
     * Priority is the Album, then the season's shellAlbumId, then the bean's extField. columnId
     * below follows the same order, using cpId as the last fallback.
     */
    override val albumId
        get() = album?.albumId ?: season?.shellAlbumId ?: albumDetailBean.extField.albumId

    override val channelId
        get() = album?.channelId ?: 0

    override val columnId
        get() = album?.columnId ?: season?.columnId ?: albumDetailBean.extField.cpId

    override val duration
        get() = albumDetailBean.duration ?: ""

    override val name
        get() = albumDetailBean.albumTitle?.let {
            it.localize(albumDetailBean.albumName)
        } ?: ""

    override val poster
        get() = albumDetailBean.picUrl ?: albumDetailBean.blueRayImg

    /**
     * -1 when no SeasonInfo was given, which also suppresses the season label in
     * VideoItem.displayName.
     */
    override val seasonNum
        get() = season?.seasonNum ?: -1

    override val type
        get() = albumDetailBean.contentType

    override val isVip
        get() = album?.isVip ?: super.isVip

    /**
     * Type 0 marks regular videos, so trailers (type 1) are excluded and do not count toward
     * episodeCount.
     */
    override val episodes
        get() = videoItems.filter { it.type == 0 }

    override val isSeries
        get() = albumDetailBean.albumType == 1

    override val isPaid
        get() = album?.isPaid ?: super.isPaid

    override val isMovie
        get() = albumDetailBean.mediaType == "1"

    override val episodeCount
        get() = episodes.size

    /**
     * Any positive have_4k value raises the level to 1; otherwise the interface default applies.
     */
    override val definitionLevel
        get() = if (albumDetailBean.have_4k > 0) 1 else super.definitionLevel

    override val backgroundImage
        get() = albumDetailBean.backgroundImg ?: ""

    /**
     * LanguageComparator puts trailers whose language matches the device language first.
     * sortedWith is stable, so the trailer order is otherwise kept.
     */
    override val trailers
        get() = videoItems.filter { it.type == 1 }.sortedWith(LanguageComparator())

    override val videoItemsList
        get() = videoItems

    override val tagline
        get() = ""

    /**
     * mainActors is preferred; actors is used when mainActors is null or empty.
     */
    override val actors
        get() = (if (albumDetailBean.mainActors.isNullOrEmpty()) albumDetailBean.actors else albumDetailBean.mainActors)?.replace("|",
            ", ")?.let {
            it.localize()
        } ?: ""

    /**
     * When albumTitle is null, name is also "", so title is "" as well.
     */
    override val title
        get() = albumDetailBean.albumTitle?.let {
            it.localize(CodecUtils.md5Middle(name), "en")
        } ?: name

    override val score
        get() = albumDetailBean.score.toString()

    /**
     * Orders seasons by ascending seasonNum.
     */
    private object SeasonComparator : Comparator<SeasonInfo> {
        override fun compare(p0: SeasonInfo, p1: SeasonInfo): Int {
            return p0.seasonNum - p1.seasonNum
        }
    }

    /**
     * The operands are crossed on purpose. If p0 matches the device language and p1 does not, the
     * comparison is false vs true, which is negative, so p0 sorts first. It casts to
     * Album2.Episode, so it only works on episode lists.
     */
    private class LanguageComparator<T> : Comparator<T> {
        override fun compare(p0: T, p1: T): Int {
            val p0Lang = (p1 as Album2.Episode).locale.language == Locale.getDefault().language
            val p1Lang = (p0 as Album2.Episode).locale.language == Locale.getDefault().language
            return compareValues(p0Lang, p1Lang)
        }
    }

    /**
     * Trailer-backed source: the site serves as contentType and the key as the default URL, with
     * no Dolby tracks.
     */
    class TrailerSource(private val trailerBean: AlbumDetailBean.TrailerBean) :
        Album2.Source {

        override val contentType
            get() = trailerBean.site

        override var customUrl: String? = null

        override val url
            get() = customUrl ?: trailerBean.key

        override val dolbyIndexes
            get() = intArrayOf()
    }

    class TrailerItem(
        private val albumDetail: Album2,
        private val trailerBean: AlbumDetailBean.TrailerBean,
        private val index: Int
    ) :
        Album2.Episode {
        /**
         * playSources creates a new list on every read, so this caches one Source instance for
         * firstPlaySourceValue.
         */
        private val firstPlaySource by lazy { playSources.first() }

        private var playing = false

        override var subtitlesList: List<Album2.Subtitle> = emptyList()

        override val album
            get() = albumDetail

        /**
         * Prefixes the locale's language name, giving for example "[English] " followed by the
         * localized trailer name.
         */
        override val shortName
            get() = "[${locale.displayLanguage}] " + trailerBean.name.localize()

        override val displayName
            get() = trailerBean.name.localize()

        /**
         * Built from the trailer's ISO language and country fields; any exception falls back to
         * the device locale.
         */
        override val locale: Locale
            get() = try {
                Locale(trailerBean.iso_639_1, trailerBean.iso_3166_1)
            } catch (e: Throwable) {
                Locale.getDefault()
            }

        /**
         * The trailer id is hashed into an Int.
         */
        override val id: Int
            get() = trailerBean.id.hashCode()

        override var isPlaying: Boolean
            get() = playing
            set(value) {
                playing = value
            }

        val playSources
            get() = listOf(Album2.Source.createTrailer(trailerBean))

        override val firstPlaySourceValue
            get() = firstPlaySource

        override val seq
            get() = index

        override val hasSubtitle
            get() = false

        override val type: Int
            get() = 1
    }

    class VideoItem(
        private val albumDetail: Album2,
        private val videoListBean: AlbumDetailBean.VideoListBean
    ) :
        Album2.Episode {

        override val album
            get() = albumDetail

        override val firstPlaySourceValue
            get() = firstPlaySource

        override val locale: Locale = Locale.getDefault()

        override val id
            get() = videoListBean.videoId

        override val shortName
            get() = videoListBean.name.localize()

        /**
         * A JSON map from language key to pattern, passed to localize together with
         * seasonLabelFormat.
         */
        private val seasonFormat
            get() = "{\"zh\":\"第 %2d 季\",\"zh-rTW\":\"第 %2d 季\",\"zh-rHK\":\"第 %2d 季\",\"en\":\"Season %2d\",\"pt\":\"Temporada %2d\",\"es\":\"Temporada %2d\"}"

        private val seasonLabelFormat = "Season %2d"

        // Types 2, 5 and 8 carry a season label, type 6 only the episode name
        override val displayName: String
            get() = when (album.type) {
                1 -> album.name
                // The season part is omitted when seasonNum is 0 or less. "%2d" pads single digits
                // to a width of two, so season 3 formats as " 3".
                2, 5, 8 ->
                    album.name + (if (album.seasonNum > 0)
                        "(" + String.format(seasonFormat.localize(seasonLabelFormat), album.seasonNum) + ")" else "") + " - " + shortName
                6 -> album.name + " - " + shortName
                else -> album.name
            }

        private val subtitles = mutableListOf<Album2.Subtitle>()

        /**
         * The getter returns a copy with the "off" entry inserted at index 0 unless an equal entry
         * is already present. The setter replaces the stored list's contents.
         */
        override var subtitlesList: List<Album2.Subtitle>
            get() = subtitles.toMutableList().apply {
                if (!contains(Album2.Subtitle.off())) {
                    add(0, Album2.Subtitle.off())
                }
            }
            set(value) {
                try {
                    subtitles.run {
                        clear()
                        addAll(value)
                    }
                } catch (e: Throwable) {
                }
            }

        override val seq: Int
            get() = videoListBean.seq

        /**
         * A hasSub value of -1 or 1 counts as having subtitles; any other value means none.
         */
        override val hasSubtitle
            get() = videoListBean.hasSub.let {
                it == -1 || it == 1
            }

        override val type: Int
            get() = 0

        /**
         * Equal to any Album2.Episode with the same id, and hashCode hashes that same id, so the
         * two stay consistent.
         */
        override fun equals(other: Any?): Boolean {
            return other is Album2.Episode && other.id == id
        }

        override fun hashCode(): Int {
            return id.hashCode()
        }

        override var isPlaying: Boolean = false

        private val firstPlaySource by lazy { playSources.first() }

        /**
         * playUrlList is parsed as a JSON array of PlayUrl with Gson only once. Each entry is then
         * wrapped via Album2.Source.create. firstPlaySource calls first() on this list, so at
         * least one entry is required.
         */
        val playSources by lazy {
            videoListBean.playUrlList.let {
                Gson().fromJson<List<PlayUrl>>(it, object : TypeToken<List<PlayUrl>>() {}.type)
            }.map { Album2.Source.create(it, videoListBean) }
        }

        override fun toString(): String {
            return displayName
        }
    }

    class PlaySource(private val playUrl: PlayUrl, private val videoListBean: AlbumDetailBean.VideoListBean) :
        Album2.Source {

        /**
         * The value "5" maps to "youtube"; any other value is returned lowercased.
         */
        override val contentType
            get() = playUrl.contentType.lowercase(Locale.getDefault()).let {
                if (it == "5")
                    "youtube"
                else
                    playUrl.contentType.lowercase(Locale.getDefault())
            }

        /**
         * YouTube sources report no Dolby indexes. Otherwise dolbyIndexs is split on commas and
         * entries that are not numbers are dropped, so "1, x,3" gives [1, 3].
         */
        override val dolbyIndexes
            get() = contentType.run {
                if (this == "youtube") return@run intArrayOf()
                @Suppress("ReplaceSplitPattern")
                videoListBean.dolbyIndexs.split(",").mapNotNull {
                    it.trim().toIntOrNull()
                }.toIntArray()
            }

        override var customUrl: String? = null

        /**
         * customUrl, once set, overrides the m3u8 URL.
         */
        override val url
            get() = customUrl ?: playUrl.m3u8Url

        override fun toString(): String {
            return "[${Integer.toHexString(hashCode())}]SvcVodSource: $url"
        }
    }

    class SubtitleSource(private val subtitleBean: SubtitleBean) : Album2.Subtitle {
        override val id: Int
            get() = subtitleBean.id

        override val videoId: Int
            get() = subtitleBean.videoId

        /**
         * Remaps "id" to "in" and "tl" to "fil"; every other code passes through unchanged.
         */
        override val language: String
            get() = subtitleBean.subtitleLang.run {
                when(this) {
                    "id" -> "in"
                    "tl" -> "fil"
                    else -> this
                }
            }

        override val isDefault: Boolean
            get() = false
        override val url: String
            get() = subtitleBean.subtitleUrl
        /**
         * Uses the raw subtitleLang, not the remapped language, plus an MD5 of the URL.
         */
        override val tag: String
            get() = subtitleBean.subtitleLang + "_" + CodecUtils.md5(subtitleBean.subtitleUrl)
        override val format: String
            get() = subtitleBean.subtitleType

        /**
         * Combines language, isDefault, url, tag and format, the same fields equals compares. id
         * and videoId are left out, so two subtitles that differ only in those fields are equal.
         */
        override fun hashCode(): Int {
            var result = language.hashCode()
            result = 31 * result + isDefault.toString().hashCode()
            result = 31 * result + url.hashCode()
            result = 31 * result + tag.hashCode()
            result = 31 * result + format.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Requires the same runtime class, so no other Album2.Subtitle implementation is ever
            // equal to this one.
            if (javaClass != other?.javaClass) return false

            other as Album2.Subtitle

            if (language != other.language) return false
            if (isDefault != other.isDefault) return false
            if (url != other.url) return false
            if (tag != other.tag) return false
            if (format != other.format) return false

            return true
        }
    }
}
