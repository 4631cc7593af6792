package com.xyz.base.service

import com.xyz.base.app.yesapi.httpsdns.CompositeDns
import com.xyz.base.app.yesapi.httpsdns.DnsCache
import com.xyz.base.app.yesapi.httpsdns.DnsJsonBean
import com.xyz.base.service.cache.ApiCacheProxy
import com.xyz.base.service.cache.TimeoutCacheLoader
import com.xyz.base.service.gcpspeech.bean.SpeechBody
import com.xyz.base.service.security.ContextInterceptor
import com.xyz.base.service.security.DataAbnormalException
import com.xyz.base.service.security.SvcException
import com.xyz.base.service.video.api.VideoApi
import com.xyz.base.utils.CodecUtils
import com.xyz.base.utils.cache.CacheManager
import com.zchu.rxcache.data.ResultFrom
import io.reactivex.Flowable
import java.io.File
import java.lang.reflect.ParameterizedType
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.provider.Settings
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemProperties
import retrofit2.Retrofit
import stubs.server.StubServer

/** J37: the service clients ServiceManager builds. */
@RunWith(RobolectricTestRunner::class)
class ServiceClientsTest {

    @Before
    fun startServer() {
        // the device's ANDROID_ID (the default id source falls back to it) and the app's start-up provider
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Robolectric.setupContentProvider(ServiceInitialContentProvider::class.java)
        StubServer.start()
    }

    /** A VOD call is encrypted by the stand-in, decrypted, code-checked and parsed through ServiceManager's client. */
    @Test
    fun vodReplyIsDecryptedAndParsed() {
        val reply = ServiceManager.createVodApi().getChannels(101, 0).blockingFirst()
        assertEquals("N000000", reply.data.code)
        assertTrue(reply.data.result.isNotEmpty())
    }

    /** A base URL that refuses the connection is left for the next one of the service's list. */
    @Test
    fun failsOverToTheNextBaseUrl() {
        ShadowSystemProperties.override("persist.sys.speech_base_url", "http://127.0.0.1:1/")
        val reply = ServiceManager.createSpeechApi().recognize("key", SpeechBody()).blockingFirst()
        assertEquals("UNAVAILABLE", reply.error?.status)
    }

    /** A code outside white_ret_codes (the licence stand-in refuses every code) becomes SvcException. */
    @Test
    fun codeOutsideTheWhitelistFails() {
        try {
            ServiceManager.createAuthApi().register("123456").blockingFirst()
            fail("refused activation passed")
        } catch (e: SvcException) {
            assertTrue(e.code.startsWith("E"))
        }
    }

    /** An encrypted reply that does not decrypt is DataAbnormalException, not data. */
    @Test
    fun undecryptableReplyFails() {
        val method = VideoApi::class.java.getMethod("getChannels", Int::class.java, Int::class.java)
        val type = (method.genericReturnType as ParameterizedType).actualTypeArguments[0]
        val retrofit = Retrofit.Builder().baseUrl(StubServer.baseUrl).build()
        val converter = ContextInterceptor(RuntimeEnvironment.getApplication())
            .responseBodyConverter(type, method.annotations, retrofit)!!
        try {
            converter.convert(ResponseBody.create(MediaType.get("text/plain"), "0123456789ABCDEF0123456789ABCDEF"))
            fail("undecryptable reply passed")
        } catch (e: DataAbnormalException) {
        }
    }

    /** Base64 cipher text with '+' and '/' is taken as an encrypted reply. */
    @Test
    fun base64WithPlusAndSlashIsCipherText() {
        assertTrue(CodecUtils.isBase64("a+b/cD0="))
    }

    /** @CacheConfig's API cache and the forced OkHttp cache keep answering while the server is down. */
    @Test
    fun cachedRepliesOutliveTheServer() {
        val vod = ServiceManager.createVodApi()
        val product = ServiceManager.createProductApi()
        vod.getChannelsCached(102, 0).blockingFirst()
        product.fetchProducts("svc_vod").blockingFirst()
        StubServer.stop()
        try {
            assertEquals("N000000", vod.getChannelsCached(102, 0).blockingFirst().data.code)
            assertFalse(product.fetchProducts("svc_vod").blockingFirst().result.isEmpty())
        } finally {
            StubServer.start()
        }
    }

    /** OnlyCacheTimeout serves the cached value and, once it is older than the timeout, refreshes it in the background. */
    @Test
    fun expiredCacheIsServedAndRefreshed() {
        var calls = 0
        val source = Flowable.fromCallable { ++calls; "v$calls" }
        val key = "expiry(${System.nanoTime()})"
        fun load() = Flowable.fromPublisher(TimeoutCacheLoader(0).flow(ApiCacheProxy.getRxCache(), key, source, String::class.java)).blockingFirst()
        assertEquals(ResultFrom.Remote, load().from)
        Thread.sleep(5)
        val stale = load()
        assertEquals(ResultFrom.Disk, stale.from)
        assertEquals("v1", stale.data)
        val deadline = System.currentTimeMillis() + 5000
        while (calls < 2 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        Thread.sleep(50)
        assertEquals("v2", load().data)
    }

    /** CompositeDns takes IP literals as they are and serves a host that DoH answered before from its DNS cache. */
    @Test
    fun compositeDnsUsesLiteralsAndItsCache() {
        CacheManager.init(RuntimeEnvironment.getApplication())
        assertEquals(listOf("127.0.0.1"), CompositeDns.lookup("127.0.0.1").map { it.hostAddress })
        DnsCache.store("catalogue.test", listOf(DnsJsonBean.AnswerBean().apply { type = 1; data = "127.0.0.2"; ttl = 300 }))
        assertEquals(listOf("127.0.0.2"), CompositeDns.lookup("catalogue.test").map { it.hostAddress })
    }

    /** Reading a value from the disk cache leaves no file open. */
    @Test
    fun cacheDiskReadsCloseTheirFiles() {
        CacheManager.init(RuntimeEnvironment.getApplication())
        val cache = CacheManager.getInstance("fds")
        cache.put("k", "value")
        fun openFiles() = File("/proc/self/fd").list()!!.size
        val before = openFiles()
        repeat(100) { assertEquals("value", cache.get<String>("k")) }
        assertTrue(openFiles() - before < 20)
    }

    /** A write that fails while serializing leaves the key free for the next write. */
    @Test
    fun failedCacheWriteLeavesTheKeyWritable() {
        CacheManager.init(RuntimeEnvironment.getApplication())
        val cache = CacheManager.getInstance("failed_write")
        assertFalse(cache.put("k", arrayListOf(Any())))
        assertTrue(cache.put("k", "value"))
        assertEquals("value", cache.get<String>("k"))
    }

    /** A value put with the Base64 flag reads back as it was put. */
    @Test
    fun base64CachedValueReadsBack() {
        CacheManager.init(RuntimeEnvironment.getApplication())
        CacheManager.getInstance("base64").putValue("k", "value", true)
        assertEquals("value", CacheManager.getInstance("base64").get<String>("k"))
    }
}
