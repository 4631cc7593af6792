package com.callara.vod.ui.activity

import android.content.Context
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.callara.vod.DetailTestSupport
import com.callara.vod.DetailTestSupport.first
import com.callara.vod.DetailTestSupport.idleUntil
import com.callara.vod.player.ExoMediaPlayer
import com.callara.vod.repository.AlbumRepository
import com.callara.vod.view.SvcVideoView
import com.callara.vodlib.R
import com.xyz.base.service.auth.api.ServerTimeClock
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
import stubs.proxyv2.ProxyV2Client
import stubs.server.StubServer
import org.robolectric.shadows.ShadowSystemProperties
import java.io.File

/** The player page (/album/player): J26 play an episode. */
@RunWith(RobolectricTestRunner::class)
class AlbumPlayerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private var page: ActivityController<AlbumPlayerActivity>? = null

    @Before
    fun logIn() {
        DetailTestSupport.startBackend()
        // the package installer's part: the relay client in the app's lib folder; the relay's far end is the stand-in
        ProxyV2Client.install(File(File(app.packageCodePath).parentFile, "lib"))
        ShadowSystemProperties.override("persist.sys.udp_port", StubServer.port.toString())
        DetailTestSupport.awaitStores()
        DetailTestSupport.logIn()
        // The login reply that the setter above stands for also hands over the server clock, which play URL tokens are checked against.
        ServerTimeClock.setServerTime(System.currentTimeMillis())
    }

    @After
    fun leave() {
        runCatching { page?.pause()?.stop()?.destroy() }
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
        // Robolectric has no compositor: the surface the window would create is handed over by hand.
        val holder = shadowOf(video as SurfaceView).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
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
        page!!.pause().stop()
        idleUntil { StubServer.received("/api/resumePoint/put.json").size > before }
        val history = first(AlbumRepository(app).loadAlbumHistory(Album.fromIds(10001, 0, 101)))
        assertEquals(50001, history.albumSourceId)
        assertTrue(StubServer.received("/api/resumePoint/put.json").last().contains("10001"))
    }
}
