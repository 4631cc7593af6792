/*
 * Holds the shared RxCache and builds interface proxies whose calls clear cached data. init must
 * run before getRxCache or any proxy call, because rxCache is lateinit and reading it earlier
 * throws. withProxy hands a fresh proxy to the caller's block and swallows any exception the block
 * throws.
 */
package com.xyz.base.service.cache

import android.content.Context

import com.xyz.base.utils.AppUtils2

import java.io.File
import java.lang.reflect.Proxy

import com.zchu.rxcache.RxCache
import com.zchu.rxcache.diskconverter.SerializableDiskConverter

/**
 * 缓存的代理
 */
object ApiCacheProxy {

    private lateinit var rxCache: RxCache

    fun getRxCache(): RxCache {
        return rxCache
    }

    /**
     * Create proxy of interface whose calls evict cache
     * @param cls Class to proxy
     * @return Proxy object
     */
    private fun <T> createProxy(cls: Class<T>): T {
        return Proxy.newProxyInstance(cls.classLoader, arrayOf<Class<*>>(cls), CacheInvocationHandler()) as T
    }

    /**
     * 初始化
     */
    fun init(context: Context) {
        // The memory limit is zero, so entries are held in an api-cache folder under the app cache
        // directory, capped at 50 MB.
        rxCache = RxCache.Builder()
            .appVersion(AppUtils2.getVersionCode(context, context.packageName).toInt())
            .diskDir(File(context.cacheDir.path + File.separator + "api-cache"))
            .diskConverter(SerializableDiskConverter())
            .diskMax(50 * 1024 * 1024)//50M
            .memoryMax(0).build()
    }

    /**
     * 使用RxCache的代理
     */
    fun <T> withProxy(clazz: Class<T>, wrapper: (T) -> Unit) {
        runCatching {
            val proxy = createProxy(clazz)
            wrapper(proxy)
        }
    }

}
