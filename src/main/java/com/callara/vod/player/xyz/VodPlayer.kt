/*
 * Defines the player that PlayerContainer drives; Boolean results tell the container whether a key
 * was consumed or must go to the superclass. TrackListener carries callbacks for track list
 * resets, selection, removal and changes, episode switches and hiding.
 */
package com.callara.vod.player.xyz

import com.callara.vod.player.PlayerTrackInfo
import com.xyz.module.vod.album.Album2

interface VodPlayer {
    interface TrackListener {
        fun onTracksReset(trackInfos: List<PlayerTrackInfo>)
        fun onTrackSelected(trackInfo: PlayerTrackInfo)
        fun onTrackRemoved(trackInfo: PlayerTrackInfo)
        fun onTrackListChanged(trackInfo: List<PlayerTrackInfo>)
        fun onEpisodeSwitched(old: Album2.Episode?, new: Album2.Episode)

        fun onHidden()
    }

    fun setFullScreenMode(enter: Boolean)

    fun togglePlay(): Boolean
    fun setAlbum(albumDetail: Album2)
    fun isMenuShowing(): Boolean
    fun toggleMenu(show: Boolean): Boolean
    fun setKeepHistory(keep: Boolean)

    fun resume()
    fun stop()
    /**
     * The default returns true without doing anything, so a player that does not override it still
     * marks the next-episode key as handled.
     */
    fun playNextEpisode(): Boolean {
        return true
    }

    fun playPreviousEpisode(): Boolean {
        return true
    }

    fun restart()
    fun cycleSpeed(): Boolean
    fun showEpisodes(): Boolean
    fun setEpisodes(episodesSet: List<List<Album2.Episode>>) {
    }

    fun showInfo(): Boolean
    fun fastSeek(): Boolean
    /**
     * PlayerContainer passes 0 to step backward and 1 to step forward.
     */
    fun seekStep(step: Int): Boolean
    fun switchPlay(item: Album2.Episode)

    fun seekTo2(position: Long)
}
