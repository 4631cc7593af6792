/*
 * Checks the favourites page end to end under Robolectric against the test backend started by
 * DetailTestSupport. Two albums are first marked through AlbumRepository, then FavoriteActivity is
 * built and polled until both tiles bind. A click on the first tile must start AlbumDetailActivity
 * carrying that album, and MENU on the focused tile followed by the dialog's first button must
 * leave one favourite, both on screen and in VodRepository's page. Backend start, store wait and
 * login must come before seeding, and logOut runs after every test.
 */
package com.callara.vod.ui.activity

import android.view.KeyEvent
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.callara.vod.DetailTestSupport
import com.callara.vod.DetailTestSupport.first
import com.callara.vod.DetailTestSupport.idleUntil
import com.callara.vod.repository.AlbumRepository
import com.callara.vod.ui.widget.album.AbstractAlbumView
import com.callara.vodlib.R
import com.xyz.module.vod.album.Album
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J20: favourites saved from a detail page are listed, open the detail page, and MENU removes one. */
@RunWith(RobolectricTestRunner::class)
class FavoriteActivityTest {

    @After
    fun logOut() = DetailTestSupport.logOut()

    @Test
    fun favouritesAreListedOpenedAndRemoved() {
        DetailTestSupport.startBackend()
        DetailTestSupport.awaitStores()
        DetailTestSupport.logIn()
        val app = RuntimeEnvironment.getApplication()
        val repo = AlbumRepository(app)
        // Each id is loaded as full album info and then passed to checkCollected; the test relies
        // on this leaving both albums in the favourites list.
        for (id in intArrayOf(10001, 10002)) {
            first(repo.checkCollected(first(repo.loadAlbumInfo(Album.fromIds(id, 0, 101)))))
            // The short pause gives the two saves distinct times; the assertion below expects the
            // later-saved 10002 ("Night Shift") to come first.
            Thread.sleep(5)
        }

        val page = Robolectric.buildActivity(FavoriteActivity::class.java).setup().visible().get()
        val list = page.findViewById<RecyclerView>(R.id.tvgv_favorite_list)
        // Only AbstractAlbumView children whose album is set are counted, so tiles not yet bound
        // do not satisfy the waits.
        fun tiles() = list.children.filterIsInstance<AbstractAlbumView>().filter { it.album != null }.toList()
        // Loading is asynchronous, so the test polls the main looper until both tiles are bound
        // rather than asserting at once.
        idleUntil { tiles().size == 2 }
        assertEquals(listOf("Night Shift", "Red Harbour"), tiles().map { it.album!!.name })

        tiles()[0].performClick()
        // The shadow application records started intents; this takes the one the tile click
        // produced.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(AlbumDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(10002, (opened.getSerializableExtra("album") as Album).albumId)

        // Focus is moved to the first tile so the MENU key acts on "Night Shift", the album
        // expected to disappear.
        tiles()[0].requestFocus()
        page.onKeyUp(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The first child of the dialog's button container is the button clicked to confirm the
        // removal.
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(com.xyz.module.support.R.id.ll_btn_container)
            .getChildAt(0).performClick()
        idleUntil { tiles().size == 1 }
        assertEquals("Red Harbour", tiles()[0].album!!.name)
        // The removal is also checked in the repository: page 1 now holds only 10001.
        assertEquals(listOf(10001), first(com.callara.vod.repository.VodRepository(app).loadAlbumPage(1)).map { it.albumId })
    }
}
