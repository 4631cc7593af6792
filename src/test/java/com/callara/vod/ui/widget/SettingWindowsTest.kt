package com.callara.vod.ui.widget

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vod.entity.setting.AbstractCategory
import com.callara.vod.entity.setting.AbstractItem
import com.callara.vod.entity.setting.SettingCategory
import com.callara.vodlib.R
import com.xyz.base.service.vod.bean.AlbumDetailBean
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.AlbumDetailModel
import com.xyz.module.vod.album.SubtitleAdjustment
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingWindowsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
    }

    /** The player page's side of the windows: audio tracks as setting items, a subtitle cue at 0..2 s. */
    private inner class Player(context: Context, private val hasAudio: Boolean = true) : AbstractSettingWindow.Target {
        val chosen = mutableListOf<String>()
        val adjustments = mutableListOf<SubtitleAdjustment>()
        private val audio = SettingCategory(context, R.drawable.ic_audio_track, R.string.switch_audio, AbstractCategory.AUDIO_TRACK)
        private val items = listOf("English", "Deutsch").mapIndexed { i, t ->
            SettingCategory.SettingItem(t, AbstractCategory.AUDIO_TRACK, i, i == 0)
        }
        override val anchor: View get() = activity.window.decorView
        override val album: Album2 = AlbumDetailModel(AlbumDetailBean())
        override fun getSettingItem(category: AbstractCategory): Flowable<out List<AbstractItem>> = Flowable.just(items)
        override fun getEpisodesList(player: Int): Flowable<out List<Album2.Episode>>? = null
        override fun getSubtitleText(playPosition: Long): CharSequence = if (playPosition in -2..0) "cue at 0-2 s" else ""
        override fun getOriginalSubtitlePosition(): Float = 0.9f
        override fun getSettingCategory(): List<AbstractCategory> = if (hasAudio) listOf(audio) else listOf()
        override fun processSetting(item: AbstractItem, onSettingItemClick: (() -> Unit)?) {
            chosen += item.title()
            onSettingItemClick?.invoke()
        }
        override fun processCategorySetting(category: SettingCategory) {}
        override fun processCategorySetting(item: AbstractItem) {}
        override fun processSubtitleAdjustment(adjustment: SubtitleAdjustment) {
            adjustments += adjustment
        }
        override fun switchPlay(episode: Album2.Episode) {}
    }

    @Test
    fun popSettingsListsTheAudioTracksAndAppliesTheChosenOne() {
        val player = Player(activity)
        val window = PopSettingWindow(activity, player)
        window.show()
        window.contentView.findViewById<View>(R.id.fic_audio).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = window.contentView.findViewById<LinearLayout>(R.id.ll_setting_items_container)
        val rows = (0 until list.childCount).map { list.getChildAt(it) as SimpleSettingsWindowItem }
        assertEquals(listOf("English", "Deutsch"), rows.map { it.findViewById<AppCompatTextView>(R.id.tv_title).text.toString() })
        assertEquals(listOf(true, false), rows.map { it.isSelected })
        rows[1].performClick()
        assertEquals(listOf("Deutsch"), player.chosen)
        assertEquals(listOf(false, true), rows.map { it.isSelected })
    }

    /** J29: without an audio category the pop window's audio button does nothing. */
    @Test
    fun popAudioButtonWithoutAnAudioCategoryDoesNothing() {
        val window = PopSettingWindow(activity, Player(activity, hasAudio = false))
        window.show()
        val audio = window.contentView.findViewById<View>(R.id.fic_audio)
        audio.performClick()
        assertEquals(View.VISIBLE, audio.visibility)
    }

    @Test
    fun adjustmentWindowShiftsTimeAndPositionAndHandsTheAdjustmentBack() {
        val player = Player(activity)
        val window = SubtitleAdjustmentWindow(activity, player)
        window.reset(SubtitleAdjustment(id = 1, videoId = 2, format = "srt"))
        window.show()
        shadowOf(Looper.getMainLooper()).idle()
        val preview = window.contentView.findViewById<View>(R.id.cl_preview)
        val text = window.contentView.findViewById<AppCompatTextView>(R.id.tv_subtitle_text)
        val offset = window.contentView.findViewById<AppCompatTextView>(R.id.tv_offset)
        assertEquals("cue at 0-2 s", text.text.toString())
        fun press(code: Int) {
            preview.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            preview.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        repeat(3) { press(KeyEvent.KEYCODE_DPAD_RIGHT) }
        press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("+00:03", offset.text.toString())
        assertEquals("", text.text.toString())
        preview.performClick()
        val adjustment = player.adjustments.last()
        assertEquals(3L, adjustment.timeOffset)
        assertEquals(-0.01f, adjustment.positionOffset, 1e-6f)
    }
}
