package com.callara.vod.player

import android.content.Context
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ExoMediaPlayerTest {

    @Test
    fun servedHlsPreparesSeeksAndCompletes() {
        StubServer.start()
        val context: Context = RuntimeEnvironment.getApplication()
        val events = mutableListOf<String>()
        val player = ExoMediaPlayer(context)
        player.setOnPreparedListener { events += "prepared"; it.seekTo(500); it.start() }
        player.setOnSeekCompleteListener { events += "seeked" }
        player.setOnCompletionListener { events += "completed" }
        player.setOnErrorListener { _, what, extra -> events += "error $what/$extra"; true }
        player.setDataSource(context, Uri.parse(StubServer.baseUrl + "media/hls/clip.m3u8"), emptyMap())
        player.prepareAsync()
        val until = System.currentTimeMillis() + 20000
        while ("completed" !in events && events.none { it.startsWith("error") } && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        player.release()
        assertEquals(listOf("prepared", "seeked", "completed"), events)
    }

    private fun idleUntil(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun releasedPlayerHasNoDuration() {
        StubServer.start()
        val context: Context = RuntimeEnvironment.getApplication()
        var prepared = false
        val player = ExoMediaPlayer(context)
        player.setOnPreparedListener { prepared = true }
        player.setDataSource(context, Uri.parse(StubServer.baseUrl + "media/hls/clip.m3u8"), emptyMap())
        player.prepareAsync()
        idleUntil { prepared }
        assertTrue(prepared)
        player.release()
        assertEquals(0L, player.duration)
    }
}
