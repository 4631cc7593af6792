/*
 * Lists the cache strategies a CacheConfig can name; None is the annotation's default.
 */
package com.xyz.base.service.cache

/**
 * 缓存策略
 */
enum class CacheStrategy {

    None,

    /**
     * 仅缓存（带超时）
     */
    OnlyCacheTimeout,

    /**
     * 仅使用缓存
     */
    OnlyCache,

    /**
     * 仅远程数据
     */
    OnlyRemote,

    /**
     * 缓存和远程数据
     */
    CacheAndRemote
}
