package com.xyz.base.service.cache

import com.xyz.base.utils.Logger

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable

import java.lang.reflect.Type

import l.k.a.c
import l.k.a.g
import l.k.a.h
import l.k.a.i.a
import l.k.a.i.b
import l.k.a.k.d

import org.reactivestreams.Publisher

/**
 * 定时更新的缓存
 */
class TimeoutCacheLoader(private val timeoutMillis: Long) : d {

    /**
     * BUFFER keeps every reply when the consumer is slower than the source.
     */
    override fun <T> a(rxCache: g, key: String, source: Flowable<T>, type: Type): Publisher<a<T>> {
        val result = loadWithExpiry(rxCache, key, source.toObservable(), type)
        return result.toFlowable(BackpressureStrategy.BUFFER)
    }

    /**
     * Load observable with expired time.
     * @param rxCache Rxcache
     * @param key Cache key
     * @param source Data flow
     * @param type Data type
     * @return [Observable]
     */
    fun <T> loadWithExpiry(rxCache: g,
                           key: String,
                           source: Observable<T>,
                           type: Type): Observable<a<T>> {
        // When the first lookup emits nothing, the second one, built from source, is subscribed
        // instead.
        val providerSource = h.c<T>(rxCache, key, type, true)
                .switchIfEmpty(h.e(rxCache, key, source, c.MemoryAndDisk, false))
        return providerSource
                .map { tReply: a<T> ->
                    val current = System.currentTimeMillis()
                    // Stale data is still returned and the refresh runs in the background.
                    // Example: timeoutMillis 60000 and c() 100000 at now 170000 gives 70000 >
                    // 60000, so a refresh starts. Replies whose b() is b.Remote are never checked.
                    if (tReply.b() != b.Remote) {
                        // 设置了定时更新， Cache is expired. Request remote again.
                        if (current - tReply.c() > timeoutMillis) {
                            Logger.warn("Cache[$key] is expired(currentTimeMillis:$current > timestamp:${tReply.c()}). Update it!")
                            ApiCacheManager.fetchAndCache(rxCache, key, source)
                        }
                    }
                    tReply
                }
    }
}
