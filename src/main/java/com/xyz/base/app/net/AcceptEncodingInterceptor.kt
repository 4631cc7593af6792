/*
 * Replaces whatever Accept-Encoding header the request carries with the single value "*", then
 * passes the request down the chain.
 */
package com.xyz.base.app.net

import okhttp3.Interceptor
import okhttp3.Response

internal class AcceptEncodingInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val requestBuilder = chain.request().newBuilder()
    requestBuilder.removeHeader("Accept-Encoding")
    requestBuilder.addHeader("Accept-Encoding", "*")
    return chain.proceed(requestBuilder.build())
  }
}
