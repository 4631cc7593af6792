/*
 * Lets a request set how long its response may be cached: a non-negative integer in the request's
 * Xyz-Force-Cache header becomes the response's public max-age in seconds, and otherwise the
 * response passes through unchanged.
 */
package com.xyz.base.service.security

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Headers

class CacheControlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain) : Response {
        val originalRequest: Request = chain.request()
        val reqCacheControl: Headers = originalRequest.headers()
        // A missing or non-numeric header gives -1, so it and any negative value leave the response
        // untouched.
        val cacheTime: Int = reqCacheControl.get("Xyz-Force-Cache")?.toIntOrNull() ?: -1
        val originalResponse: Response = chain.proceed(originalRequest)

        // 用请求头指定的时长覆盖响应的缓存策略
        if (cacheTime >= 0) {
            return originalResponse.newBuilder()
                    .removeHeader("cache-control")
                    .removeHeader("pragma")
                    .header("cache-control", "public, max-age=" + cacheTime)
                    .build()
        }

        return originalResponse
    }
}
