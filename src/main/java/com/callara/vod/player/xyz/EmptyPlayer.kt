/*
 * Stands in as a VodPlayer when no real player is attached; the action methods do nothing and each
 * overridden Boolean method reports false. playNextEpisode and playPreviousEpisode are not
 * overridden and keep the interface defaults.
 */
package com.callara.vod.player.xyz

import com.xyz.module.vod.album.Album2

class EmptyPlayer : VodPlayer {
    override fun setFullScreenMode(enter: Boolean) {
    }

    override fun setAlbum(albumDetail: Album2) {
    }

    override fun setKeepHistory(keep: Boolean) {
    }

    override fun resume() {
    }

    override fun stop() {
    }

    /**
     * Returning false means PlayerContainer's key handlers treat the key as unhandled and pass it
     * on to the superclass.
     */
    override fun togglePlay(): Boolean {
        return false
    }

    override fun isMenuShowing(): Boolean {
        return false
    }

    override fun toggleMenu(show: Boolean): Boolean {
        return false
    }

    override fun restart() {
    }

    override fun cycleSpeed(): Boolean {
        return false
    }

    override fun showEpisodes(): Boolean {
        return false
    }

    override fun showInfo(): Boolean {
        return false
    }

    override fun fastSeek(): Boolean {
        return false
    }

    override fun seekStep(step: Int): Boolean {
        return false
    }

    override fun switchPlay(item: Album2.Episode) {
    }

    override fun seekTo2(position: Long) {
        TODO("not implemented")
    }
}
