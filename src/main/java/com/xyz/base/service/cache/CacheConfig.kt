package com.xyz.base.service.cache

/**
 * 缓存的配置
 */
@MustBeDocumented
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class CacheConfig(
    val cachePrefix: String = "",
    val strategy: CacheStrategy = CacheStrategy.None,
    val strategyParams: Array<String> = []
)
