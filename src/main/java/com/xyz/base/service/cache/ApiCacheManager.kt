/*
 * Starts a background cache refresh for a key only when no live refresh is recorded for it, and
 * keeps each refresh's Disposable in a concurrent map under that key. fetchAndCache loads remote
 * data into memory and disk on a single-thread scheduler. cancel removes the key's entry and
 * disposes it.
 */
package com.xyz.base.service.cache

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

import com.zchu.rxcache.CacheTarget
import com.zchu.rxcache.RxCache
import com.zchu.rxcache.RxCacheHelper

/**
 * 缓存管理
 */
object ApiCacheManager {

    /**
     * 缓存请求的key -> Disposable
     */
    private val cacheMap: ConcurrentHashMap<String, Disposable> by lazy { ConcurrentHashMap<String, Disposable>() }

    /**
     * 异步请求的Scheduler
     */
    private val executor: Scheduler by lazy { Schedulers.from(Executors.newSingleThreadExecutor()) }

    /**
     * 取消请求
     * @return true 取消请求，false 没有请求
     */
    fun cancel(key: String): Boolean {
        // The entry is removed even when it is already disposed, so false means nothing was left
        // to stop.
        val cancel = cacheMap.remove(key)
        if (cancel != null && !cancel.isDisposed) {
            cancel.dispose()
            return true
        }
        return false
    }

    /**
     * 在后台重新请求远程数据并写入缓存，已有未结束的请求时跳过
     */
    fun fetchAndCache(rxCache: RxCache, key: String, source: Observable<*>) {
        val cancellable = cacheMap[key]
        // 没有正在进行的请求
        if (cancellable == null || cancellable.isDisposed) {
            // Load errors are turned into an empty completion, so a failed refresh emits nothing
            // and throws nothing to the caller.
            RxCacheHelper.loadRemote(rxCache, key, source, CacheTarget.MemoryAndDisk, true)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(executor)
                .subscribe()
                .apply { cacheMap[key] = this }
        }
    }


}
