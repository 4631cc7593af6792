package com.callara.vod.ui.activity

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.callara.vod.DetailTestSupport
import com.callara.vod.DetailTestSupport.first
import com.callara.vod.DetailTestSupport.idleUntil
import com.callara.vod.repository.AlbumRepository
import com.callara.vod.repository.VodRepository
import com.callara.vod.store.RealmManager
import com.callara.vod.ui.widget.album.AbstractAlbumView
import com.callara.vodlib.R
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.LocalAlbumHistory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J21: watched albums are listed with their progress, open the detail page, and "clear" removes them all; MENU on a tile removes that one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class HistoryActivityTest {

    @After
    fun logOut() = DetailTestSupport.logOut()

    private fun descendants(view: View): Sequence<View> =
        sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap { descendants(it) } ?: emptySequence())

    private fun confirmDialog() {
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(com.xyz.module.support.R.id.ll_btn_container)
            .getChildAt(0).performClick()
        ShadowDialog.reset()
    }

    private lateinit var page: HistoryActivity
    private lateinit var list: RecyclerView

    private fun tiles() = descendants(list).filterIsInstance<AbstractAlbumView>().filter { it.album != null }.toList()

    /** Two watched albums (Coastline newest) on the history page. */
    private fun openHistory() {
        DetailTestSupport.startBackend()
        DetailTestSupport.awaitStores()
        DetailTestSupport.logIn()
        val app = RuntimeEnvironment.getApplication()
        for (id in intArrayOf(10001, 10004)) {
            val detail = first(AlbumRepository(app).loadAlbumInfo(Album.fromIds(id, 0, 101)))
            RealmManager["album_history"].save(LocalAlbumHistory.create(detail, detail.episodes[0], id - 9_701L, 1_000L, 1))
            Thread.sleep(5)
        }
        page = Robolectric.buildActivity(HistoryActivity::class.java).setup().visible().get()
        list = page.findViewById(R.id.tvgc_history_list)
        idleUntil { tiles().size == 2 && list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
    }

    @Test
    fun historyIsListedWithProgressOpenedAndCleared() {
        openHistory()
        val app = RuntimeEnvironment.getApplication()
        assertEquals(listOf("Coastline", "Red Harbour"), tiles().map { it.album!!.name })
        idleUntil { tiles().all { it.findViewById<ProgressBar>(R.id.pb_play_progress)?.max == 1_000 } }
        assertEquals(listOf(303, 300), tiles().map { it.findViewById<ProgressBar>(R.id.pb_play_progress).progress })

        tiles()[1].performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(AlbumDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(10001, (opened.getSerializableExtra("album") as Album).albumId)

        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.fic_clear_record).performClick()
        confirmDialog()
        idleUntil { tiles().isEmpty() }
        assertEquals(emptyMap<String, Any>(), first(VodRepository(app).loadHistoryGroups()))
    }

    @Test
    fun menuRemovesTheFocusedAlbumOnly() {
        openHistory()
        assertTrue(tiles()[0].requestFocus())
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
        confirmDialog()
        idleUntil { tiles().size == 1 }
        assertEquals("Red Harbour", tiles()[0].album!!.name)
        val left = first(VodRepository(RuntimeEnvironment.getApplication()).loadHistoryGroups()).values.flatten()
        assertEquals(listOf(10001), left.map { it.albumId })
    }
}
