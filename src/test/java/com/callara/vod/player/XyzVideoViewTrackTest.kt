package com.callara.vod.player

import android.content.Context
import android.net.Uri
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import tv.danmaku.ijk.media.player.AndroidMediaPlayer
import tv.danmaku.ijk.media.player.misc.IMediaFormat
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class XyzVideoViewTrackTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val defaultLocale = Locale.getDefault()

    /** The platform player with the media's audio tracks (languages given) and the index last selected. */
    private class TrackPlayer(private val languages: List<String>) : AndroidMediaPlayer(), ExtMediaPlayer {
        var selected = -1

        override fun getTrackInfo(): Array<ITrackInfo> = languages.map { lang ->
            object : ITrackInfo {
                override fun getFormat(): IMediaFormat? = null
                override fun getLanguage() = lang
                override fun getTrackType() = ITrackInfo.MEDIA_TRACK_TYPE_AUDIO
                override fun getInfoInline() = "audio,$lang"
            }
        }.toTypedArray()

        override fun selectTrack(index: Int) {
            selected = index
        }

        override fun getVideoWidth() = 640
        override fun getVideoHeight() = 360
    }

    private class TrackVideoView(context: Context, var languages: List<String>) : XyzVideoView<ExtMediaPlayer>(context) {
        lateinit var last: TrackPlayer
        override fun createPlayer(): ExtMediaPlayer = TrackPlayer(languages).also { last = it }
    }

    private fun TrackVideoView.open(url: String): Int {
        val uri = Uri.parse(url)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri, null), ShadowMediaPlayer.MediaInfo(60000, 0))
        setVideoURI(uri)
        shadowOf(Looper.getMainLooper()).idle()
        return last.selected
    }

    private fun newView(languages: List<String>) = TrackVideoView(context, languages).apply {
        val holder = shadowOf(this).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
    }

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun defaultTrackFollowsDeviceLanguageThenEnglishThenFirst() {
        Locale.setDefault(Locale.FRENCH)
        assertEquals(2, newView(listOf("de", "en", "fr")).open("http://127.0.0.1/a/1.m3u8"))
        assertEquals(1, newView(listOf("de", "en", "es")).open("http://127.0.0.1/a/2.m3u8"))
        assertEquals(0, newView(listOf("de", "es")).open("http://127.0.0.1/a/3.m3u8"))
    }

    @Test
    fun choiceIsRememberedPerUri() {
        Locale.setDefault(Locale.ENGLISH)
        val view = newView(listOf("en", "de", "fr"))
        assertEquals(0, view.open("http://127.0.0.1/a/1.m3u8"))
        view.selectTrack(view.getTrackInfo()[1])
        assertEquals(1, view.last.selected)
        view.open("http://127.0.0.1/b/2.m3u8")
        view.selectTrack(view.getTrackInfo()[2])
        // each URI gets back its own choice
        assertEquals(1, view.open("http://127.0.0.1/a/1.m3u8"))
        assertEquals(2, view.open("http://127.0.0.1/b/2.m3u8"))
    }

    /** J26: a surface that already has the video size when the player is prepared starts the requested playback. */
    @Test
    fun requestedPlaybackStartsWhenTheSurfaceAlreadyHasTheVideoSize() {
        val view = newView(listOf("en"))
        val holder = shadowOf(view).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceChanged(holder, 0, 640, 360) }
        view.startPlayback()
        view.open("http://127.0.0.1/a/4.m3u8")
        assertTrue(view.isPlaying())
    }
}
