package com.callara.vod.player

import android.content.Context
import android.net.Uri
import android.os.Looper
import fi.iki.elonen.NanoHTTPD
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.util.concurrent.CopyOnWriteArrayList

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

    @Test
    fun headersOfAnEarlierSourceAreNotSentForTheNext() {
        val seen = CopyOnWriteArrayList<String>()
        val origin = object : NanoHTTPD("127.0.0.1", 0) {
            override fun serve(session: IHTTPSession): Response {
                seen += session.headers["x-token"] ?: "none"
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
            }
        }.apply { start() }
        val context: Context = RuntimeEnvironment.getApplication()
        val player = ExoMediaPlayer(context)
        player.setDataSource(context, Uri.parse("http://127.0.0.1:${origin.listeningPort}/a.mp4"), mapOf("X-Token" to "a"))
        player.setDataSource(context, Uri.parse("http://127.0.0.1:${origin.listeningPort}/b.mp4"), emptyMap())
        player.prepareAsync()
        idleUntil { seen.isNotEmpty() }
        player.release()
        origin.stop()
        assertEquals("none", seen.first())
    }
}
