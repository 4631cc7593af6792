package com.callara.vod.ui.activity

import android.content.Context
import android.media.MediaFormat
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callara.vod.DetailTestSupport
import com.callara.vod.DetailTestSupport.first
import com.callara.vod.DetailTestSupport.idleUntil
import com.callara.vod.player.ExoMediaPlayer
import com.callara.vod.repository.AlbumRepository
import com.callara.vod.ui.fragment.AlbumPlayerFragment
import com.callara.vod.ui.holder.TextSettingItemHolder
import com.callara.vod.ui.widget.MenuWindow
import com.callara.vod.view.SvcVideoView
import com.callara.vod.view.TvHorizontalGridView
import com.callara.vod.view.subtitle.SubRipTextView
import com.callara.vodlib.R
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.xyz.module.vod.album.Album
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import stubs.server.StubServer

/** The player page (/album/player): J26 play an episode, J27 audio tracks, J28 subtitles, J29 the settings window. */
@RunWith(RobolectricTestRunner::class)
class AlbumPlayerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private var page: ActivityController<AlbumPlayerActivity>? = null

    @Before
    fun logIn() = DetailTestSupport.logInForPlayback()

    @After
    fun leave() {
        runCatching { page?.pause()?.stop()?.destroy() }
        MediaCodecUtil.clearDecoderInfoCache()
        DetailTestSupport.logOut()
    }

    /** Opens the page the way the detail page does (AlbumPlayerActivity.launch) and gives the video view its surface. */
    private fun open(albumId: Int, core: Int): SvcVideoView {
        app.getSharedPreferences("vod_player", Context.MODE_PRIVATE).edit().putInt("core", core).commit()
        val album = first(AlbumRepository(app).loadAlbumInfo(Album.fromIds(albumId, 0, 101)))
        AlbumPlayerActivity.launch(album, 0)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AlbumPlayerActivity::class.java.name, intent.component?.className)
        page = Robolectric.buildActivity(AlbumPlayerActivity::class.java, intent).setup().visible()
        val video = page!!.get().findViewById<SvcVideoView>(R.id.svv_player)
        DetailTestSupport.giveSurface(video)
        return video
    }

    @Test
    fun episodePlaysThroughTheChosenEngineAndLeavingSavesHistoryAndResumePoint() {
        val before = StubServer.received("/api/resumePoint/put.json").size
        val video = open(10001, 1)
        idleUntil(30_000) { video.mediaPlayer != null && video.isPlaying() }
        assertTrue(video.mediaPlayer is ExoMediaPlayer)
        val activity = page!!.get()
        assertEquals("Red Harbour", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_loading).visibility)
        // the controller's progress bar follows the media
        idleUntil { activity.findViewById<SeekBar>(R.id.seekBar).let { it.max == video.duration && it.progress > 0 } }
        page!!.pause().stop()
        idleUntil { StubServer.received("/api/resumePoint/put.json").size > before }
        val history = first(AlbumRepository(app).loadAlbumHistory(Album.fromIds(10001, 0, 101)))
        assertEquals(50001, history.albumSourceId)
        assertTrue(StubServer.received("/api/resumePoint/put.json").last().contains("10001"))
    }

    /** J26: at the end of an episode the next one of the series follows. */
    @Test
    fun nextEpisodeFollowsAtTheEnd() {
        val video = open(10004, 1)
        val player = page!!.get().supportFragmentManager.fragments.filterIsInstance<AlbumPlayerFragment>().single().getPresenter()
        idleUntil(30_000) { video.isPlaying() }
        assertEquals(50041, player.currentEpisode?.id)
        idleUntil(30_000) { player.currentEpisode?.id == 50042 && video.isPlaying() }
    }

    private fun texts(view: View): String = if (view is TextView) view.text.toString()
        else (0 until ((view as? ViewGroup)?.childCount ?: 0)).map { texts((view as ViewGroup).getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString()

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)) }

    private fun press(code: Int) {
        page!!.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        page!!.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    /** MENU opens the settings window that R.string.setting_window_path names; [category] is chosen, its options come. */
    private fun menuOptions(category: String, categories: MutableList<String> = mutableListOf()): RecyclerView {
        press(KeyEvent.KEYCODE_MENU)
        idleUntil { (shadowOf(app).latestPopupWindow as? MenuWindow)?.isShowing == true }
        val window = shadowOf(app).latestPopupWindow as MenuWindow
        val list = window.contentView.findViewById<TvHorizontalGridView>(R.id.tvgv_setting_list)
        idleUntil { list.childCount > 0 }
        categories += rows(list)
        list.selectedPosition = categories.indexOf(category)
        val options = window.contentView.findViewById<RecyclerView>(R.id.tvgv_subitem_list)
        idleUntil { options.childCount > 0 }
        return options
    }

    /** J28 on the page: the stand-in's subtitle for the episode shows its cue at its time. */
    @Test
    fun subtitleCueShowsAtItsTime() {
        val video = open(10001, 1)
        idleUntil(30_000) { video.isPlaying() }
        val subtitle = page!!.get().findViewById<SubRipTextView>(R.id.srtv_subtitle)
        idleUntil(20_000) { subtitle.text.toString() in setOf("Hello from the catalogue.", "Second cue.") }
    }

    /** J29: MENU opens the settings window with the player's categories; a ratio chosen there reaches the video. */
    @Test
    fun menuOpensTheSettingsWindowAndTheChosenRatioApplies() {
        val video = open(10001, 1)
        idleUntil(30_000) { video.isPlaying() }
        val categories = mutableListOf<String>()
        val options = menuOptions("Ratio", categories)
        assertEquals(listOf("Subtitle", "Scale", "Ratio", "Play line"), categories)
        idleUntil { rows(options) == listOf("Original", "16:9", "4:3") }
        options.getChildAt(2).performClick()
        idleUntil { video.ratioMode == 1 }
    }

    /** J27: the settings window lists the media's audio track; the chosen one is marked. */
    @Test
    fun audioTrackOfTheMediaIsListedAndChosen() {
        // the device's part: an MPEG audio decoder (Robolectric's codec list starts empty)
        for (mime in listOf("audio/mpeg", "audio/mpeg-L1", "audio/mpeg-L2")) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("decoder.$mime").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat.createAudioFormat(mime, 44_100, 2)).build()).build())
        }
        // ExoPlayer keeps the decoders it looked up for the JVM's life (an earlier test found none; cleared again after)
        MediaCodecUtil.clearDecoderInfoCache()
        val video = open(10001, 1)
        idleUntil(30_000) { video.isPlaying() }
        val options = menuOptions("Audio track")
        idleUntil { rows(options) == listOf("Audio track 0") }
        options.getChildAt(0).performClick()
        idleUntil { (options.findViewHolderForAdapterPosition(0) as TextSettingItemHolder).isSelectedState() }
    }
}
