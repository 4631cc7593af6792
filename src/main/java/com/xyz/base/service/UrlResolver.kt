/*
 * Keeps, for each service interface, an iterator over candidate base URLs read from a string-array
 * resource, with an optional system-property URL placed first. initUrls only stores a creator
 * lambda per interface. The first resolve or count call for an interface runs that creator and
 * caches the iterator, and later calls reuse it. resolveBaseUrl reads the iterator's current
 * entry, resolveNextUrl advances it, and both pass the result through sanitizeUri.
 */
package com.xyz.base.service

import android.content.Context
import android.content.res.Resources
import com.xyz.base.app.device.sanitizeUri
import com.xyz.base.service.app.api.AppListApi
import com.xyz.base.service.auth.api.AuthServiceInner
import com.xyz.base.service.collect.api.CollectApi
import com.xyz.base.service.dispatch.DispatchMarker
import com.xyz.base.service.dispatch.DispatchService
import com.xyz.base.service.dispatch.DispatchTag
import com.xyz.base.service.gcpspeech.api.SpeechService
import com.xyz.base.service.handler.HandlerTag
import com.xyz.base.service.init.InitTag
import com.xyz.base.service.ipinfo.IpApiService
import com.xyz.base.service.listener.ListenerTag
import com.xyz.base.service.listener2.Listener
import com.xyz.base.service.marker.MarkerInterface
import com.xyz.base.service.product.api.ProductApi
import com.xyz.base.service.resume.ResumePointService
import com.xyz.base.service.video.api.VideoApi
import com.xyz.base.service.video.api.VideoMarkerInterface
import com.xyz.base.utils.LoopListIterator
import com.xyz.base.utils.Logger
import com.xyz.base.utils.SystemPropertiesUtils
import com.xyz.base.utils.loopListIterator
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * URL 解析器
 */
object UrlResolver {

    // 每个服务的 URL 循环迭代器缓存
    private val urlCache: ConcurrentHashMap<Class<*>, LoopListIterator<String>> by lazy {
        // The map is created on first access; entries are added only through synchronizedGetOrPut.
        ConcurrentHashMap()
    }

    // URL 创建器缓存
    private val urlCreators: ConcurrentHashMap<Class<*>, () -> LoopListIterator<String>> by lazy {
        ConcurrentHashMap()
    }

    /**
     * 安全的 getOrPut
     */
    private fun <K, V> ConcurrentMap<K, V>.synchronizedGetOrPut(
        key: K,
        default: () -> V
    ): V = synchronized(UrlResolver::class.java) {
        // The check and the insert both happen under the lock on the UrlResolver class, so
        // default() runs at most once per key among callers of this helper. putIfAbsent still
        // keeps a value that another writer stored first.
        var value = get(key)
        if (value == null) {
            value = default()
            val existing = putIfAbsent(key, value)
            if (existing != null) {
                value = existing
            }
        }
        value!!
    }

    /**
     * 服务 URL 配置映射
     */
    private val urlEntries = listOf(
        AuthServiceInner::class.java to R.array.auth_base_url,
        DispatchService::class.java to R.array.live_base_url,
        ListenerTag::class.java to R.array.mobile_base_url,
        ProductApi::class.java to R.array.product_base_url,
        AppListApi::class.java to R.array.app_base_url,
        IpApiService::class.java to R.array.ip_api_base_url,
        VideoApi::class.java to R.array.vod_base_url,
        VideoMarkerInterface::class.java to R.array.vod_base_url,
        ResumePointService::class.java to R.array.user_base_url,
        DispatchMarker::class.java to R.array.vlive_base_url,
        DispatchTag::class.java to R.array.epg_base_url,
        Listener::class.java to R.array.ui_base_url,
        HandlerTag::class.java to R.array.device_base_url,
        MarkerInterface::class.java to R.array.ota_base_url,
        CollectApi::class.java to R.array.reporter_base_url,
        SpeechService::class.java to R.array.speech_base_url,
        InitTag::class.java to R.array.ktv_base_url
    )

    /**
     * 注册 URL 创建器
     */
    fun initUrls(context: Context) {
        val resources: Resources = context.resources
        synchronized(this) {
            // A repeat call replaces the creators, but iterators already in urlCache keep their
            // old lists. VideoApi and VideoMarkerInterface share vod_base_url yet get separate
            // iterators, so advancing one leaves the other's position unchanged.
            urlEntries.forEach { (clazz, resId) ->
                urlCreators[clazz] = {
                    val urlList = resources.getStringArray(resId).toMutableList()
                    // 系统属性中配置的 URL 优先
                    val property = SystemPropertiesUtils.getProperty(
                        "persist.sys.${resources.getResourceEntryName(resId)}",
                        ""
                    )
                    if (property.isNotBlank()) {
                        // For example, auth_base_url holding [a, b] with persist.sys.auth_base_url
                        // set to p gives [p, a, b]. The empty default makes an unset property
                        // count as blank.
                        urlList.add(0, property)
                    }
                    Logger.print("${clazz.simpleName}'s urls: ${urlList.joinToString()}")

                    urlList.loopListIterator()!!
                }
            }
        }
    }

    /**
     * 解析服务的 Base URL
     */
    fun resolveBaseUrl(serviceInterface: Class<*>): String {
        // current leaves the position unchanged. A null result from the sanitizer becomes an
        // empty string.
        val iterator = urlCache.synchronizedGetOrPut(serviceInterface, urlCreators[serviceInterface]!!)
        // The iterator is shared per interface, so this returns whatever position the last
        // resolveNextUrl call left it at.
        return sanitizeUri(iterator.current).orEmpty()
    }

    /**
     * 解析下一个 URL
     */
    fun resolveNextUrl(serviceInterface: Class<*>): String {
        // urlCreators[...]!! is evaluated on every call, even when an iterator is already cached.
        // It throws NullPointerException if initUrls has not run or if the interface is missing
        // from urlEntries.
        val iterator = urlCache.synchronizedGetOrPut(serviceInterface, urlCreators[serviceInterface]!!)
        // next() moves the shared position, so later resolveBaseUrl calls for this interface
        // return the URL chosen here.
        return sanitizeUri(iterator.next()).orEmpty()
    }

    /**
     * 获取 URL 数量
     */
    fun getUrlCount(serviceInterface: Class<*>): Int {
        val iterator = urlCache.synchronizedGetOrPut(serviceInterface, urlCreators[serviceInterface]!!)
        // The count comes from the cached iterator built from the list above. For example, two
        // resource URLs plus a set property should give 3.
        return iterator.size()
    }
}
