/*
 * Robolectric tests for the popup windows that detail pages show: the trailer list and the window
 * for an album the backend no longer has. Setup uses logInForPlayback, and each test logs out. The
 * open helper routes an album through ColumnDetailView.ROUTER and builds whichever activity class
 * the test expects. The trailer test follows one click chain from the detail page through
 * TrailerWindow into AlbumPlayerActivity and checks the URL ProxyStatsManager last recorded; the
 * removed-album test checks that the page hides its root and finishes when the window is closed.
 */
package com.callara.vod.ui.activity

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.callara.vod.DetailTestSupport
import com.callara.vod.DetailTestSupport.idleUntil
import com.callara.vod.contract.ColumnDetailView
import com.callara.vod.player.ProxyStatsManager
import com.callara.vod.ui.widget.AlbumRemovedWindow
import com.callara.vod.ui.widget.TrailerWindow
import com.callara.vod.view.SvcVideoView
import com.callara.vodlib.R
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
import stubs.server.StubServer

/** J30 trailers and J31 album removed: the windows the detail pages open, with the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AlbumDetailWindowsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = DetailTestSupport.logInForPlayback()

    @After
    fun logOut() = DetailTestSupport.logOut()

    private fun <T : Activity> open(type: Class<T>, albumId: Int): T {
        ColumnDetailView.ROUTER.open(app, Album.fromIds(albumId, 0, 101))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    @Test
    fun trailerButtonListsTheTrailersAndTheChosenOnePlaysItsExtractedStream() {
        // The path is set before open so the router starts the detail page without a player, which
        // carries the trailer button.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
            .putString("albumDetailActivityPath", "/album/svc_detail_without_player").commit()
        val page = open(AlbumDetailWithoutPlayerActivity::class.java, 10001)
        idleUntil { page.findViewById<TextView>(R.id.tv_album_name).text.toString() == "Red Harbour" }
        page.findViewById<View>(R.id.fic_trailer).performClick()
        val list = (shadowOf(app).latestPopupWindow as TrailerWindow).contentView.findViewById<ViewGroup>(R.id.ll_trailer_container)
        assertEquals(listOf("Official Trailer", "Teaser"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_trailer_title).text.toString() })
        (list.getChildAt(1) as ViewGroup).getChildAt(0).performClick()

        val intent = shadowOf(app).nextStartedActivity
        // The player intent must carry startWhat 1; the -1 default makes a missing extra fail.
        assertEquals(1, intent.getIntExtra("startWhat", -1))
        val player = Robolectric.buildActivity(AlbumPlayerActivity::class.java, intent).setup().visible()
        val video = player.get().findViewById<SvcVideoView>(R.id.svv_player)
        // The video view gets its surface here, then the test waits up to 30 seconds for playback
        // to start.
        DetailTestSupport.giveSurface(video)
        idleUntil(30_000) { video.isPlaying() }
        // the stream the watch page named for the teaser's key, not a dispatched (token) URL
        assertEquals(StubServer.baseUrl + "media/hls/clip.m3u8", ProxyStatsManager.lastAgentedUrl?.first)
        // Tears the player down in lifecycle order once the URL has been checked.
        player.pause().stop().destroy()
    }

    @Test
    fun anAlbumTheBackendNoLongerHasShowsTheRemovedWindowWhoseCloseEndsThePage() {
        val page = open(AlbumDetailActivity::class.java, 10007)
        // Album 10007 is expected to be missing on the backend, so the page should show
        // AlbumRemovedWindow and hide tvsv_root behind it.
        idleUntil { shadowOf(app).latestPopupWindow is AlbumRemovedWindow }
        val window = shadowOf(app).latestPopupWindow
        assertTrue(window.isShowing)
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvsv_root).visibility)
        window.contentView.findViewById<View>(R.id.btn_close).performClick()
        // isFinishing confirms that the close button ended the page as well as the window.
        assertTrue(page.isFinishing)
    }
}
