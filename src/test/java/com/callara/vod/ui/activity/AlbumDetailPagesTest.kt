/*
 * Robolectric tests for the two detail pages that have no player, chosen by the
 * albumDetailActivityPath value in the config preferences. The open helper writes that path before
 * routing, then checks the started activity's class and builds it from that intent.
 * assertPlayerOpened takes the next started activity and checks that it is the player with the
 * expected index extra. Setup starts the backend, waits for the stores and logs in; each test logs
 * out after.
 */
package com.callara.vod.ui.activity

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callara.vod.DetailTestSupport
import com.callara.vod.DetailTestSupport.idleUntil
import com.callara.vod.contract.ColumnDetailView
import com.callara.vodlib.R
import com.xyz.module.vod.album.Album
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J23, J24: the detail pages without a player; the page is the one the saved detail path names. */
@RunWith(RobolectricTestRunner::class)
class AlbumDetailPagesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        DetailTestSupport.startBackend()
        DetailTestSupport.awaitStores()
        DetailTestSupport.logIn()
    }

    @After
    fun logOut() = DetailTestSupport.logOut()

    /**
     * commit() writes synchronously, so the path is in place before ROUTER.open reads the
     * preferences.
     */
    private fun <T : Activity> open(path: String, type: Class<T>, albumId: Int): T {
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("albumDetailActivityPath", path).commit()
        ColumnDetailView.ROUTER.open(app, Album.fromIds(albumId, 0, 102))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    private fun assertPlayerOpened(index: Int) {
        val player = shadowOf(app).nextStartedActivity
        assertEquals(AlbumPlayerActivity::class.java.name, player.component!!.className)
        // The default of -2 is returned when the extra is absent, so it cannot pass for either
        // expected index, 1 or -1.
        assertEquals(index, player.getIntExtra("index", -2))
    }

    @Test
    fun detailWithoutPlayerOpensTheChosenEpisodeInThePlayer() {
        val page = open("/album/svc_detail_without_player", AlbumDetailWithoutPlayerActivity::class.java, 10004)
        val episodes = page.findViewById<RecyclerView>(R.id.thgv_episode)
        idleUntil { page.findViewById<TextView>(R.id.tv_album_name).text.toString() == "Coastline" }
        idleUntil { episodes.findViewHolderForAdapterPosition(1) != null }
        assertEquals(2, page.findViewById<Spinner>(R.id.sp_season_list).adapter.count)

        // Clicking the tile at adapter position 1 should open the player on episode index 1.
        episodes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertPlayerOpened(1)
    }

    @Test
    fun popDetailShowsTheAlbumAndPlaysIt() {
        val page = open("/album/pop_detail", PopAlbumDetailActivity::class.java, 10004)
        idleUntil { page.findViewById<TextView>(R.id.tv_album_name).text.toString() == "Coastline" }
        assertEquals("Sara Gil", page.findViewById<TextView>(R.id.tv_director).text.toString())
        assertEquals("A village, a lighthouse, a secret.", page.findViewById<TextView>(R.id.tv_summary).text.toString())
        idleUntil { page.findViewById<Spinner>(R.id.sp_season_list).adapter?.count == 2 }

        page.findViewById<View>(R.id.fic_play).performClick()
        // The play button is expected to open the player with index -1 rather than an episode
        // position.
        assertPlayerOpened(-1)
    }
}
