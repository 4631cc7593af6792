/*
 * Handles every call made on a cache proxy by clearing that call's cache key instead of making a
 * request. The key is the CacheConfig prefix, or the method name when the annotation is missing or
 * its prefix is blank, followed by the arguments in parentheses. Each call removes the stored
 * entry, cancels a pending refresh and a pending save, logs the outcome and returns null.
 */
package com.xyz.base.service.cache

import com.xyz.base.utils.Logger

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

import com.zchu.rxcache.RxCacheHelper

/**
 * An [java.lang.reflect.InvocationHandler] that removes the cache data of the invoked function.
 */
class CacheInvocationHandler : InvocationHandler {

    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?): Any? {
        var cachePrefixTemp: String?
        try {
            cachePrefixTemp = method?.getAnnotation(CacheConfig::class.java)?.cachePrefix
            if (cachePrefixTemp == null) {
                cachePrefixTemp = method?.name
            }
            if (cachePrefixTemp != null && cachePrefixTemp.isBlank()) {
                cachePrefixTemp = method?.name
            }

        } catch (x: Throwable) { // Just in case...
            cachePrefixTemp = method?.name
        }

        // Example: prefix getList with arguments 3 and a gives getList(arg0:3, arg1:a); with no
        // arguments the string is null, giving getList(null).
        val argsString = args?.withIndex()?.joinToString(transform = {
            "arg${it.index}:${it.value}"
        })

        val cacheKey = "$cachePrefixTemp($argsString)"
        // 1- 删除已有的 RxCache 缓存
        val removeResult = ApiCacheProxy.getRxCache().remove(cacheKey)
        // 2- 停止定时更新的 Observable 结果
        val needCancel = ApiCacheManager.cancel(cacheKey)
        // 3- 取消缓存的保存
        val cancel = RxCacheHelper.cancelSave(cacheKey)

        Logger.warn("Remove api cache[$cacheKey] $removeResult, cancelUpdate: $needCancel, canelSave: $cancel")

        return null
    }
}
