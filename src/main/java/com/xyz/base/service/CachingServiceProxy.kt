/*
 * Turns each call on a service interface into a Flowable that gets the service from YesApi,
 * retries on failure and passes the result through RxCache as set by the method's CacheConfig
 * annotation. invoke builds a Flowable whose first subscription uses the current service and whose
 * later resubscriptions from retryWithDelay reset YesApi for the class first. Only IOExceptions
 * other than InterruptedIOException are retried. Resolving the URL and fetching the service share
 * one lock across every instance.
 */
package com.xyz.base.service

import com.xyz.base.app.net.YesApi
import com.xyz.base.app.rx.retryWithDelay
import com.xyz.base.service.cache.ApiCacheProxy
import com.xyz.base.service.cache.CacheConfig
import com.xyz.base.service.cache.CacheStrategy
import com.xyz.base.service.cache.TimeoutCacheLoader
import com.xyz.base.utils.Logger
import java.io.IOException
import java.io.InterruptedIOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicBoolean
import com.zchu.rxcache.stategy.CacheStrategy as RxCacheStrategy
import io.reactivex.Flowable

/**
 * description : 通过动态代理实现 Service 缓存与重试
 */
class CachingServiceProxy<T>(
    private val serviceClz: Class<T>,
    private val baseUrlProvider: (() -> String?)?,
    private val maxRetries: Int
) : InvocationHandler {

    /**
     * Uses the provider's value and falls back to UrlResolver when the provider is null or returns
     * null.
     */
    private fun resolveBaseUrl(): String {
        synchronized(CachingServiceProxy::class.java) {
            return baseUrlProvider?.invoke()
                ?: UrlResolver.resolveBaseUrl(serviceClz)
        }
    }

    private fun fetchService(clearCache: Boolean): T {
        // Locks on the class object, so every proxy instance shares this lock, and resolveBaseUrl
        // takes the same lock again.
        synchronized(CachingServiceProxy::class.java) {
            if (clearCache) {
                // Only retries pass true, so the YesApi entry for serviceClz is reset before the
                // next fetch.
                YesApi.reset(serviceClz)
            }

            return YesApi
                .get(resolveBaseUrl())
                .getService(serviceClz)
        }
    }

    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?): Any? {
        // Object methods are answered here so they never start a request; equals compares by
        // identity.
        if (method?.declaringClass == Any::class.java) {
            return when (method?.name) {
                "equals" -> proxy === args?.firstOrNull()
                "hashCode" -> System.identityHashCode(proxy)
                else -> "Proxy for ${serviceClz.name}"
            }
        }
        // The flag belongs to this call, and the flatMap runs again on each resubscription, so the
        // first pass sees false and every retry sees true.
        val isRetry = AtomicBoolean()
        isRetry.set(false)
        var flowable = Flowable.just(isRetry).flatMap {
            val isClear = isRetry.get()
            if (!isClear) {
                isRetry.set(true)
            } else {
                // resolveNextUrl is called inside the log message, so it runs on every retry.
                Logger.warn("重试请求，切换Url: ${UrlResolver.resolveNextUrl(serviceClz)}")
            }
            when {
                // Service methods must return Flowable, or the cast fails.
                args.isNullOrEmpty() -> method?.invoke(fetchService(isClear))
                else -> method?.invoke(fetchService(isClear), *args)
            } as Flowable<Any?>
        }
        // 设置超时重试
        if (maxRetries > 0) {
            // 网络出错、或者超时，重试 接口的所有url。
            flowable = flowable.retryWithDelay(
                maxRetries = Math.max(UrlResolver.getUrlCount(serviceClz), maxRetries),
                retryDelayMillis = 1000L,
                func = { it.javaClass != InterruptedIOException::class.java && it is IOException }
            )
        }

        // 从注释上拿到方法的缓存策略
        val cacheStrategy = try {
            // If reading the annotation throws, the strategy is None; if there is no annotation it
            // is null, which the when below also sends to none().
            method?.getAnnotation(CacheConfig::class.java)?.strategy
        } catch (e: Throwable) {
            CacheStrategy.None
        }
        // 从注释上拿到参数
        val cacheStrategyParams = try {
            method?.getAnnotation(CacheConfig::class.java)?.strategyParams
        } catch (e: Throwable) {
            // The params are empty both on an exception and when there is no annotation.
            arrayOf<String>()
        } ?: arrayOf<String>()
        // 从注释上拿到缓存的配置
        val cachePrefix = try {
            // Without an annotation, the prefix is the method name.
            method?.getAnnotation(CacheConfig::class.java)?.cachePrefix ?: method?.getName()
        } catch (e: Throwable) {
            method?.getName()
        }
        // A call getUser(42, true) gives the key "getUser(arg0:42, arg1:true)", and a call with no
        // arguments gives "getUser(null)". Arguments go in by their toString, so equal strings
        // share one entry.
        val cacheKey = "${if (cachePrefix.isNullOrBlank()) {
            method?.name
        } else {
            cachePrefix
        }}(${args?.withIndex()?.joinToString { "arg${it.index}:${it.value}" }})"

        // 根据策略添加缓存
        val rxCacheStrategy = when (cacheStrategy) {
            // The first param is parsed with toLong, so a non-numeric value throws here. With no
            // param the value is 3600000.
            CacheStrategy.OnlyCacheTimeout -> TimeoutCacheLoader(cacheStrategyParams.firstOrNull()?.toString()?.toLong() ?: (60 * 60 * 1000L))
            CacheStrategy.OnlyCache -> RxCacheStrategy.onlyCache()
            CacheStrategy.OnlyRemote -> RxCacheStrategy.onlyRemote()
            CacheStrategy.CacheAndRemote -> RxCacheStrategy.cacheAndRemote()
            else /* CacheStrategy.None */ -> RxCacheStrategy.none()
        }
        // The cache transformer wraps the whole retrying Flowable.
        return flowable.compose(ApiCacheProxy.getRxCache().transformFlowable<Any?>(cacheKey, ObjectTypeToken().type, rxCacheStrategy))
            .map { t ->
                Logger.debug("[RxCache] Data[$cacheKey - ${t.data}] loaded from ${t.from}")
                // Only the payload goes on; where it came from is only logged.
                t.data
            }
    }

}
