/*
 * Declares the presenter contract for video-on-demand playback: it supplies tracks, episode lists
 * and setting items as RxJava Flowables, starts and switches episodes, trailers and replays, and
 * records progress and report events. Player callbacks from IMediaPlayer enter through the
 * onPlayer methods; four of them default to doing nothing, so an implementer must write only
 * onPlayerCompletion.
 */
package com.callara.vod.contract

import com.callara.vod.entity.Track
import com.callara.vod.entity.setting.AbstractCategory
import com.callara.vod.entity.setting.AbstractItem
import com.callara.vod.player.PlayerTrackInfo
import com.callara.vod.player.xyz.VodPlayer
import com.xyz.base.app.mvp.Presenter
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.SubtitleAdjustment
import io.reactivex.Flowable
import tv.danmaku.ijk.media.player.IMediaPlayer

interface VodPlayView : Presenter {

    /**
     * Retry types carry negative codes that do not follow declaration order (seek is -3, prepare
     * is -5), so mapping a type to its code must read type, not ordinal.
     */
    enum class PlayRetryType(val type: Int){
        MediaErrorRetry(-1),
        MediaTimeOutRetry(-2),
        MediaPrepareTimeOutRetry(-5),
        MediaSeekTimeOutRetry(-3),
        MediaBufferTimeOutRetry(-4)
    }

    fun loadPlayerTracks(): Flowable<List<PlayerTrackInfo>>

    fun attachPlayer(listener: VodPlayer.TrackListener)

    fun processSetting(item: AbstractItem, setting: (() -> Unit)? = null)

    fun processSelectTrack(track: PlayerTrackInfo, after: (() -> Unit)? = null)

    fun bindPlayInfo(subtitle: SubtitleAdjustment)

    val playTitle: CharSequence

    fun playFirstTrailer()

    fun replay()

    val playingAlbum: Album2?

    fun updateEpisodeInfo(subtitle: Album2.Subtitle)

    fun getEpisodesList(detailIndex: Int): Flowable<List<Album2.Episode>>

    val currentEpisode: Album2.Episode?

    val isFullScreen: Boolean

    fun playEpisode(album: Album2)

    fun switchPlay(detail: Album2.Episode)

    fun getCategories(): List<AbstractCategory>

    fun getSettingItem(category: AbstractCategory): Flowable<List<AbstractItem>>

    fun resumeFromHistory()

    fun reportPlayEnd()

    fun playNext()

    fun savePlayHistory()

    fun hasNext(): Boolean

    /**
     * extra may be null, and errorMessage defaults to an empty string when omitted.
     */
    fun retryPlay(retryType: PlayRetryType, extra: Array<out Any?>?, errorMessage: String = "")

    fun updatePlayProgress(historicalProgress: Long, lastProgress: Long, duration: Long)

    fun reportInit(time: Long, stream: Int, errorMsg: String? = null)

    fun reportPlayStart(time: Long, position: Int, from: String?)

    /**
     * A call that omits the last three arguments reports with a null message, isSeek false and
     * frame true.
     */
    fun reportPlayError(time: Long, position: Int,errorMessage: String? = null, isSeek: Boolean = false, frame: Boolean = true)

    fun onPlayerPrepared(mediaPlayer: IMediaPlayer) = Unit

    fun onPlayerError(mediaPlayer: IMediaPlayer, what: Int, extra: Int) = Unit

    fun onPlayerIdle() = Unit

    fun onPlayerInfo(mediaPlayer: IMediaPlayer, what: Int, extra: Int) = Unit

    fun onPlayerCompletion(mediaPlayer: IMediaPlayer)

    fun addTrack(interval: Long, threshold: Int, filePath: String? = null): Track

    fun updateSettings(playingCategories: List<List<Album2.Episode>>)
}
