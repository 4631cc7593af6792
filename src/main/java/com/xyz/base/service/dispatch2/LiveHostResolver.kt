/*
 * Turns a playback URL into a list of candidate URLs. It asks a dispatch service for hosts and
 * domains and caches each dispatch result under the URL it was requested for. resolveUrls replays
 * a cached result while the token embedded in its URL has not expired by server time, and
 * otherwise fetches again. Fetched results lose their blank hosts and overwrite the cache entry.
 * Results with a non-success code become errors. Each remaining host or domain is put into the
 * token URL's authority, keeping the port.
 */
package com.xyz.base.service.dispatch2

import android.content.Context
import android.net.Uri

import com.xyz.base.service.ServiceManager
import com.xyz.base.service.auth.api.ServerTimeClock
import com.xyz.base.service.dispatch.DispatchApi
import com.xyz.base.service.live.bean.DispatchBean
import com.xyz.base.service.security.RESULT
import com.xyz.base.service.security.SvcException
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.base.utils.Logger
import com.xyz.base.utils.isIp

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.ConcurrentHashMap

import org.reactivestreams.Subscriber

/**
 * 调度服务
 */
object LiveHostResolver {

    /**
     * Keyed by the original playback URL. Only fetchDispatch's doOnNext writes to it, so any
     * emitted result is cached, whatever its code.
     */
    private val tokenCache = ConcurrentHashMap<String, CachedDispatch>()
    private var disposables = CompositeDisposable()

    private val liveService: DispatchApi by lazy { ServiceManager.createLiveApi() }

    /**
     * Replays one stored result to every subscriber, so a cache hit can stand in the same chain as
     * a network fetch.
     */
    private class CachedDispatch(private val result: RESULT<DispatchBean>) :
        Flowable<RESULT<DispatchBean>>() {

        override fun subscribeActual(subscriber: Subscriber<in RESULT<DispatchBean>>?) {
            subscriber?.let { just(result).subscribe(it) }
        }

        fun isExpired(): Boolean {
            // Any exception while reading the URL or the clock counts as expired, which forces a
            // refetch.
            val expired = try {
                val urlWithToken = result.result.url
                isTokenExpired(urlWithToken, ServerTimeClock.getServerTimeSeconds())
            } catch (e: Exception) {
                true
            }
            val state = "TokenFlowable[$this] is expired >>> $expired"
            if (expired) {
                Logger.error(state)
            } else {
                Logger.info(state)
            }
            return expired
        }

    }

    private fun getSourceKey(): String = DeviceIdProvider.getDeviceId()

    private fun formatHosts(result: RESULT<DispatchBean>): String {
        return result.result.hosts.joinToString { it.hosts } + " | " + result.result.url
    }

    /**
     * 从url的token参数（形如 st=xxx~exp=xxx）中取出有效期，判断是否已过期。
     * 没有服务器时间时视为已过期，解析不到有效期时视为未过期。
     */
    private fun isTokenExpired(urlWithToken: String, serverTime: Long?): Boolean {
        if (serverTime == null) {
            return true
        }
        // Example: "st=100~exp=200" gives 100 until 200, so last = 199. At server time 250 it is
        // expired; at 150 it is not. Without exp the range is empty with last = -1, which is never
        // in range.
        val validRange = Uri.parse(urlWithToken)?.getQueryParameter("token")
            ?.split("~")
            ?.map { it.split("=") }
            ?.filter { it.size == 2 }
            ?.mapNotNull { pair -> pair[1].toLongOrNull()?.let { pair[0] to it } }
            ?.toMap()
            ?.let { (it["st"] ?: 0L) until (it["exp"] ?: 0L) }
        return validRange != null && validRange.last in 1 until serverTime
    }

    /**
     * Cold: no request is made until something subscribes.
     */
    private fun fetchDispatch(url: String): Flowable<RESULT<DispatchBean>> {
        return liveService.getDispatch(url, getSourceKey())
            .doOnSubscribe { Logger.info("Load final url from >>> Network request, $url") }
            .doOnNext {
                // 过滤掉Hosts中没有Host的数据
                it.result?.hosts
                    ?.iterator()
                    ?.run {
                        val removedHosts = mutableListOf<DispatchBean.HostsBean>()
                        while (hasNext()) {
                            val host = next()
                            // Removes through the iterator, so the result that is cached and
                            // formatted holds only non-blank hosts.
                            if (host.hosts.isNullOrBlank()) {
                                remove()
                                removedHosts.add(host)
                            }
                        }
                    }

                tokenCache[url] = CachedDispatch(it)
                Logger.debug("Update source >>> $url -> ${formatHosts(it)}")
            }
    }


    fun init(context: Context) {
    }


    /**
     * A disposed CompositeDisposable disposes anything added later, so it is replaced with a fresh
     * one.
     */
    fun reset() {
        disposables.dispose()
        disposables = CompositeDisposable()
    }

    /**
     * @param url 播放地址
     * @return 用hosts和domain替换地址后得到的url列表
     */
    fun resolveUrls(url: String): Flowable<List<String>> {

        // Cached and valid: replay it with a log. Cached but expired, absent, or lookup threw:
        // fetch from the network.
        val localToken =
            try {
                tokenCache[url]?.run {
                    if (isExpired()) {
                        fetchDispatch(url)
                    } else {
                        doOnSubscribe { Logger.info("Load final url from >>> TokenHolder, $url") }
                    }
                }
                    ?: fetchDispatch(url)
            } catch (e: Exception) {
                e.printStackTrace()
                fetchDispatch(url)
            }

        // Each fallback is a separate cold fetch and requests only if the earlier source completes
        // empty or fails.
        return (localToken.switchIfEmpty(fetchDispatch(url))
            .onErrorResumeNext(fetchDispatch(url)))
            .flatMap {
                // Any code other than this one becomes an SvcException carrying the code and
                // message.
                if (it.code != "N000000") {
                    Flowable.error<RESULT<DispatchBean>>(SvcException(it.code, it.msg))
                } else {
                    Logger.info("Get final url >>> $url -> ${formatHosts(it)} ")
                    Flowable.just(it)
                }
            }
            .map {
                val uriWithToken = Uri.parse(it.result.url)
                val builder = uriWithToken.buildUpon()
                val port = uriWithToken.port
                it.result.hosts
                    .map { it.hosts }
                    .plus(it.result.domain.map { it.domain })
                    .distinct()
                    .map {
                        // One builder is shared, but authority and scheme are set again before
                        // each build. Hosts come before domains, and distinct() keeps the first
                        // duplicate.
                        builder
                            .encodedAuthority(if (port == -1) it else "$it:${port}")
                            .scheme(if (it.isIp()) "http" else "https")
                            .build()
                            .toString()
                    }
            }
    }

}
