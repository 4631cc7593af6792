/*
 * Preloads the first segments of an HLS playlist and the segments at a playback position, so that
 * later requests find them fetched. startPreloadAt queues the work on one background thread,
 * cancelling the previous run first. The worker takes the cached playlist URL, downloads the
 * playlist and parses it with M3u8Playlist. It picks segment indices, fetches them in parallel
 * with RxJava and blocks until every request ends. Callbacks come in this order: playlist ready or
 * failed, then one onTsError per failed segment, then one onTsReady per fetched segment.
 */
package app.proxy.cache

import android.net.Uri
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.app.net.YesApi
import com.xyz.base.utils.Logger
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import okhttp3.Request
import okhttp3.Response

class M3u8Preloader(private val m3u8ProxyUrl: String) {
    /**
     * One client for the playlist and all segment requests; it retries failed connections and
     * allows 30 seconds to connect and to read.
     */
    private val httpClient by lazy {
        with(YesApi.createClientBuilder()) {
            retryOnConnectionFailure(true)
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            build()
        }
    }

    /**
     * A single thread, so preload runs never overlap; a new run waits until the cancelled one
     * stops.
     */
    private val executor by lazy { Executors.newSingleThreadExecutor() }
    private var pendingTask: Future<*>? = null
    /**
     * Segments fetched from the start of the playlist, at indices 0 until preloadCount.
     */
    private var preloadCount = 3
    /**
     * Despite its name, this is the number of segments fetched from the segment that holds startMs
     * onward; it does not limit parallel requests.
     */
    private var threadCount = 2
    private var listener: PreloadListener? = null

    /**
     * Applies to runs started after this call.
     */
    fun setConcurrency(preloadCount: Int, threadCount: Int) {
        this.preloadCount = preloadCount
        this.threadCount = threadCount
    }

    fun startPreloadAt(startMs: Long) {
        // cancel(true) drops a queued run or interrupts the running one.
        this.pendingTask?.cancel(true)
        this.pendingTask = executor.submit {
            // The cached value is the URL the playlist is fetched from; without one, the run does
            // nothing.
            val m3u8 = ProxyCache.getCachedM3u8Only(m3u8ProxyUrl)
            if (m3u8 != null) {
                try {
                    val t1 = System.currentTimeMillis()
                    fetchAndPreload(
                        m3u8 = m3u8,
                        startMs = startMs,
                        count = preloadCount,
                        threadCount = threadCount
                    )
                    val cost = System.currentTimeMillis() - t1
                    Logger.info("=======================================================================================")
                    Logger.info("Preload completed >>> ${m3u8ProxyUrl}")
                    Logger.info("Cost >>> $cost ")
                    Logger.info("=======================================================================================")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun cancelPreload() {
        this.pendingTask?.cancel(true)
    }

    private fun fetchAndPreload(
        m3u8: String, startMs: Long,
        count: Int,
        threadCount: Int,
    ) {
        val req = Request.Builder().url(m3u8).build()
        val call = httpClient.newCall(req)
        // A network or read failure goes to onPlaylistError; a missing body only logs and stops.
        val result = runCatching {
            call.execute().body()?.string()?.let { M3u8Playlist(it) }
        }
        result.exceptionOrNull()?.let {
            listener?.onPlaylistError(it)
        }
        val m3u8Model = result.getOrNull()
        if (m3u8Model == null) {
            Logger.warn("m3u8 is null")
            return
        }
        listener?.onPlaylistReady(m3u8Model.source)

        // This is the first #EXTINF whose running total passes startMs. If startMs is past the end
        // it is the last index, and if the playlist has no #EXTINF it is -1.
        val start = m3u8Model.findSegmentIndex(startMs)

        val a = 0 until count
        val b = start until start + threadCount
        // With preloadCount 3, threadCount 2 and start 5 this is [0, 1, 2, 5, 6]. With start 1 it
        // is [0, 1, 2, 1, 2], which distinct below cuts to [0, 1, 2].
        val indexList = a + b
        Logger.debug("Preload ts index >>> ${indexList.joinToString()} | ${a.joinToString() } | ${b.joinToString()}")
        // Each index is paired with its media line. An index with no line, such as -1, pairs with
        // null and becomes a PreloadException.
        Flowable.fromIterable(indexList.distinct().map {
            m3u8Model.getTsUrl(it).let { url ->
                if (url != null) {
                    val uri = Uri.parse(url)
                    // A relative line takes the scheme and authority of the playlist URL and keeps
                    // its own path as written.
                    if (uri.isRelative) {
                        val base = Uri.parse(m3u8)
                        uri.buildUpon()
                            .scheme(base.scheme)
                            .encodedAuthority(base.authority)
                            .build()
                            .toString()
                    } else url
                } else {
                    url
                }
            }.let { url ->
                it to url
            }
        })
            .flatMap({ it ->
                if (it.second != null) {
                    // Each request runs on the io scheduler. Because flatMap delays errors, the
                    // other requests finish before the error arrives, as a CompositeException when
                    // several failed.
                    Flowable.create<Triple<Int, String, Response>>({ em ->
                        val call = httpClient.newCall(
                            Request.Builder().url(it.second ?: "").build()
                        )
                        em.onNext(Triple(it.first, it.second ?: "", call.execute()))
                        em.onComplete()
                    }, BackpressureStrategy.BUFFER)
                        .compose(RxHelper.schedulerTransform(Schedulers.io(), AndroidSchedulers.mainThread()))
                        .onErrorResumeNext { t: Throwable ->
                            Flowable.error<Triple<Int, String, Response>>(
                                PreloadException(
                                    index = it.first,
                                    url = it.second,
                                    cause = t
                                )
                            )
                        }
                } else {
                    Flowable.error<Triple<Int, String, Response>>(
                        PreloadException(
                            index = it.first,
                            url = it.second,
                            cause = Exception("ts url can not be null")
                        )
                    )
                }
            }, true)
            .doOnError { t ->
                (if (t is CompositeException) t.exceptions else listOf(t)).let { errors ->
                    errors.forEach { throwable ->
                        val preloadException = throwable as? PreloadException
                        // Each failed segment is reported once, with index -1 and no url when the
                        // error is not a PreloadException. The resume to empty then lets toList
                        // keep the successful responses, and blockingFirst holds this thread until
                        // all requests end.
                        listener?.onTsError(
                            index = preloadException?.index ?: -1,
                            url = preloadException?.url?.let {
                                ProxyUrls.srcFromProxyUrl(it)
                            },
                            cause = throwable
                        )
                    }
                }
            }
            .onErrorResumeNext { _: Throwable -> Flowable.empty<Triple<Int, String, Response>>() }
            .toList().toFlowable()
            .blockingFirst()
            .forEach { triple ->
                val index = triple.first
                val url = triple.second
                // use closes each body after reading its length, which is -1 when the server sends
                // none.
                val response = triple.third.body()!!
                listener?.onTsReady(
                    index = index,
                    url = ProxyUrls.srcFromProxyUrl(url!!)!!,
                    contentLength = response.use { it.contentLength() }
                )
            }
    }

    interface PreloadListener {
        fun onPlaylistReady(m3u8: String)

        fun onTsReady(index: Int, url: String, contentLength: Long)

        fun onTsError(index: Int, url: String?, cause: Throwable)

        fun onPlaylistError(cause: Throwable)
    }

    /**
     * Carries the segment index and URL through the stream, so that the error handler can report
     * which fetch failed.
     */
    class PreloadException(val index: Int, val url: String?, cause: Throwable) : Exception(cause)
}
