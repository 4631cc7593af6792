package com.callara.vod.report

import android.app.Activity
import com.xyz.base.reporter.alarm.TimeFormatter
import com.xyz.base.reporter.manager.ReporterManager
import com.xyz.base.reporter.model.EventInfo
import com.xyz.base.service.ServiceManager
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.google.gson.Gson
import app.proxy.cache.ProxyTestSupport
import stubs.server.StubServer

/** J46: events recorded by the app's calls go to the Room database, then in batches to the stand-in. */
@RunWith(RobolectricTestRunner::class)
class VodReporterTest {
    private val app = RuntimeEnvironment.getApplication()
    /** The bodies the stand-in received, read back from the JSON string Retrofit sends a String body as. */
    private val uploads get() = StubServer.received("/api/data/coll/put").map {
        if (it.startsWith("\"")) Gson().fromJson(it, String::class.java) else it
    }

    /** The reporter is running already: the app's start (VodAppState.initialize) set it up. */
    @Before
    fun setUp() {
        StubServer.start()
    }

    private fun stored(): List<EventInfo> =
        ReporterManager.appDB.eventInfoDao.queryEventsBetween(0L, Long.MAX_VALUE, 1000).blockingGet()

    @Test
    fun playEventIsStoredUploadedAsTextAndDeleted() {
        val before = uploads.size
        VodReporter.reportPlay(app, 3, 4, 5L, 6L, System.currentTimeMillis())
        VodReporter.reportPlayDuration(app, 3, 4, 5L, 7L)
        assertEquals(listOf("2|3|4|5|6", "7|3|4|5|7"), stored().map { it.businessData })

        assertTrue(ProxyTestSupport.pumpUntil { uploads.size > before && stored().isEmpty() })
        val body = uploads.drop(before).joinToString("\n")
        assertTrue(body, body.lines().any { it.startsWith("1,") && it.contains(",2|3|4|5|6") })
        assertTrue(body, body.lines().any { it.startsWith("1,") && it.contains(",7|3|4|5|7") })
    }

    /**
     * The start-up's first upload window held nothing: events recorded after it go up when the app comes to the
     * foreground, whose upload moves the persisted window end past them. Its own sandbox, as below, makes this
     * start-up the process's first: no activity of an earlier test is still counted as started.
     */
    @Test
    @Config(instrumentedPackages = ["com.callara.vod.report.foreground"])
    fun eventsRecordedAfterStartUpAreUploadedOnComingToTheForeground() {
        val before = uploads.size
        val activity = Robolectric.buildActivity(Activity::class.java).create()
        VodReporter.reportPlay(app, 3, 4, 5L, 8L, System.currentTimeMillis())
        val recordedAt = stored().single { it.businessData == "2|3|4|5|8" }.timestamp
        activity.start()
        assertTrue(ProxyTestSupport.pumpUntil { ReporterManager.sharedPreferences!!.getLong("lastUPTime", 0L) >= recordedAt })
        assertTrue(uploads.drop(before).any { it.contains(",2|3|4|5|8") })
    }

    /**
     * A device runs each app start in a new process. Here the reporter outlives a test's start, and a late upload of
     * another test deletes its events by id from this start's database: its own sandbox (the package below exists
     * nowhere) makes the start-up here the process's first.
     */
    @Test
    @Config(instrumentedPackages = ["com.callara.vod.report.failed"])
    fun failedUploadKeepsTheEvents() {
        // read here: when another test JVM runs the stand-in, what it received is asked over the network too
        val before = uploads.size
        // the network fails: every connection, loopback too, goes to a proxy that is not there
        val saved = listOf("http.proxyHost", "http.proxyPort", "http.nonProxyHosts").associateWith { System.getProperty(it) }
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "1")
        System.setProperty("http.nonProxyHosts", "")
        // connections the app's start left open to the stand-in would still reach it
        val pool = (ServiceManager::class.java.getDeclaredField("okHttpClientBuilder").apply { isAccessible = true }
            .get(ServiceManager) as OkHttpClient.Builder).build().connectionPool()
        // (those still busy with the start's requests are closed once they come back idle)
        assertTrue(ProxyTestSupport.pumpUntil { pool.evictAll(); pool.connectionCount() == 0 })
        try {
            VodReporter.reportPlay(app, 3, 4, 5L, 6L, System.currentTimeMillis())
            Thread.sleep(8_000)
        } finally {
            saved.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        }
        assertEquals(listOf("2|3|4|5|6"), stored().map { it.businessData })
        assertTrue(uploads.drop(before).none { it.contains(",2|3|4|5|6") })
    }

    @Test
    fun nothingIsRecordedWhileTheClockIsBeforeAugust2019() {
        VodReporter.reportPlay(app, 3, 4, 5L, 6L, TimeFormatter.parse("2019.07.31", "yyyy.MM.dd"))
        assertTrue(stored().isEmpty())
    }

    /** The heartbeat reports (once more as it stops) and takes the interval the server answers. */
    @Test
    fun heartbeatReportsAndTakesTheServersInterval() {
        val before = uploads.size
        ReporterManager.startHeartBeat(ReporterManager.AppType.VOD)
        ReporterManager.stopHeartBeat(ReporterManager.AppType.VOD)
        assertTrue(ProxyTestSupport.pumpUntil { ReporterManager.hbCount.get() == 300 })
        assertTrue(uploads.drop(before).any { it.startsWith("5,") && it.contains(",1|") })
    }
}
