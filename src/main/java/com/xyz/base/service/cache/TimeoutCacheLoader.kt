package com.xyz.base.service.cache

import com.xyz.base.utils.Logger

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable

import java.lang.reflect.Type

import com.zchu.rxcache.CacheTarget
import com.zchu.rxcache.RxCache
import com.zchu.rxcache.RxCacheHelper
import com.zchu.rxcache.data.CacheResult
import com.zchu.rxcache.data.ResultFrom
import com.zchu.rxcache.stategy.IFlowableStrategy

import org.reactivestreams.Publisher

/**
 * 定时更新的缓存
 */
class TimeoutCacheLoader(private val timeoutMillis: Long) : IFlowableStrategy {

    /**
     * BUFFER keeps every reply when the consumer is slower than the source.
     */
    override fun <T> flow(rxCache: RxCache, key: String, source: Flowable<T>, type: Type): Publisher<CacheResult<T>> {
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
    fun <T> loadWithExpiry(rxCache: RxCache,
                           key: String,
                           source: Observable<T>,
                           type: Type): Observable<CacheResult<T>> {
        // When the first lookup emits nothing, the second one, built from source, is subscribed
        // instead.
        val providerSource = RxCacheHelper.loadCache<T>(rxCache, key, type, true)
                .switchIfEmpty(RxCacheHelper.loadRemote(rxCache, key, source, CacheTarget.MemoryAndDisk, false))
        return providerSource
                .map { tReply: CacheResult<T> ->
                    val current = System.currentTimeMillis()
                    // Stale data is still returned and the refresh runs in the background.
                    // Example: timeoutMillis 60000 and timestamp 100000 at now 170000 gives 70000 >
                    // 60000, so a refresh starts. Replies whose from is Remote are never checked.
                    if (tReply.from != ResultFrom.Remote) {
                        // 设置了定时更新， Cache is expired. Request remote again.
                        if (current - tReply.timestamp > timeoutMillis) {
                            Logger.warn("Cache[$key] is expired(currentTimeMillis:$current > timestamp:${tReply.timestamp}). Update it!")
                            ApiCacheManager.fetchAndCache(rxCache, key, source)
                        }
                    }
                    tReply
                }
    }
}
