package com.callara.vod

import android.os.Looper
import android.view.SurfaceView
import java.io.File
import java.time.Duration
import com.callara.vod.store.RealmManager
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.model.AuthSession
import com.xyz.module.vod.album.LocalAlbumHistory
import com.xyz.module.vod.album.RealmAlbum
import com.xyz.module.vod.album.SeasonInfo
import io.reactivex.Flowable
import com.xyz.base.service.auth.api.ServerTimeClock
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import stubs.proxyv2.ProxyV2Client
import stubs.server.StubServer

/** Set-up and waiting shared by the search, filter, favourites, history and detail page tests. */
object DetailTestSupport {

    /** The backend stand-in; the app's start-up (TestVodApp) has already set up the service clients. */
    fun startBackend() {
        StubServer.start()
    }

    /**
     * Waits for the local stores, which the app's start-up opens on an io thread. RealmManager keeps its stores for
     * the JVM's life, so what an earlier test stored is cleared.
     */
    fun awaitStores() {
        idleUntil { runCatching { RealmManager["album_favor"] }.isSuccess }
        RealmManager.execute("album_favor") { it.delete(RealmAlbum::class.java) }
        RealmManager.execute("album_history") { it.delete(LocalAlbumHistory::class.java) }
        RealmManager.execute("season_history") { it.delete(SeasonInfo::class.java) }
    }

    /** The logged-in state, set through AuthManager's own setter (reset with [logOut]). */
    fun logIn() {
        AuthManager.loginResult = object : AuthSession {
            override fun getProducts() = emptyList<AuthSession.AuthProduct>()
            override fun getUid() = 1
            override fun getExpireTime() = System.currentTimeMillis() + 86_400_000L
            override fun isVip() = false
        }
    }

    /**
     * The logged-in state for playback: the relay client where a device's installer puts it (the app's lib folder),
     * its far end the stand-in, and the server clock that the login reply standing behind [logIn] hands over (play
     * URL tokens are checked against it).
     */
    fun logInForPlayback() {
        startBackend()
        ProxyV2Client.install(File(File(RuntimeEnvironment.getApplication().packageCodePath).parentFile, "lib"))
        ShadowSystemProperties.override("persist.sys.udp_port", StubServer.port.toString())
        awaitStores()
        logIn()
        ServerTimeClock.setServerTime(System.currentTimeMillis())
    }

    /** Robolectric has no compositor: the surface the window would create is handed to the video view by hand. */
    fun giveSurface(video: SurfaceView) {
        val holder = shadowOf(video).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
    }

    fun logOut() {
        AuthManager.loginResult = null
    }

    /** Runs the main looper until [done] holds: replies arrive on io threads and are handed to the main thread. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** The first item of a source that delivers on the main thread. */
    fun <T : Any> first(source: Flowable<T>): T {
        var value: T? = null
        var error: Throwable? = null
        val d = source.subscribe({ value = it }, { error = it })
        idleUntil { value != null || error != null }
        d.dispose()
        error?.let { throw it }
        return value!!
    }
}
