package com.xyz.base.service.security

import p.a0
import p.g0
import p.i0
import p.y

class CacheControlInterceptor : a0 {
    override fun intercept(chain: a0.a) : i0 {
        val originalRequest: g0 = chain.l()
        val reqCacheControl: y = originalRequest.e()
        // A missing or non-numeric header gives 0, so only a negative value leaves the response
        // untouched.
        val cacheTime: Int = reqCacheControl.c("Xyz-Force-Cache")?.toIntOrNull() ?: 0
        val originalResponse: i0 = chain.e(originalRequest)

        // 用请求头指定的时长覆盖响应的缓存策略
        if (cacheTime >= 0) {
            // E.g. header value 300 yields "public, max-age=300".
            return originalResponse.n()
                    .q("cache-control")
                    .q("pragma")
                    .i("cache-control", "public, max-age=" + cacheTime)
                    .c()
        }

        return originalResponse
    }
}
