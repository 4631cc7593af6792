/*
 * Turns every response that is neither successful nor a redirect into a thrown HttpException that
 * carries the status, so callers never get such responses as return values.
 */
package com.xyz.base.app.net

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

@Suppress("unused")
internal class ErrorResponseInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val response = chain.proceed(chain.request())

    if (!(response.isSuccessful || response.isRedirect)) {
      // When the raw response has no body, an empty one is put in its place so that Retrofit's
      // error response can still be built.
      val buffer = response.body() ?: ResponseBody.create(response.body()?.contentType(), "")
      val httpResponse = retrofit2.Response.error<ResponseBody>(buffer, response)
      throw HttpException(httpResponse)
    }

    return response
  }
}
