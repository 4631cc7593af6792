/*
 * Gives requests whose URL contains the e.json live path longer connect, read and write timeouts,
 * and passes every other request on with the chain's existing timeouts.
 */
package com.xyz.base.app.net

import com.xyz.base.utils.Logger
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

class EpgTimeoutInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val url = request.url().toString()
    Logger.debug("questUrl is $url")
    // This is a plain substring test on the full URL, so the same path under any host or with any
    // query string also matches.
    return if (url.contains("/api/aaa/live/e.json")) {
      Logger.info("is isEpgApi")
      // The with* calls return a new chain, so the longer limits apply to this one call only.
      chain.withConnectTimeout(20, TimeUnit.SECONDS)
        .withReadTimeout(30, TimeUnit.SECONDS)
        .withWriteTimeout(30, TimeUnit.SECONDS)
        .proceed(request)
    } else {
      chain.proceed(request)
    }
  }
}
