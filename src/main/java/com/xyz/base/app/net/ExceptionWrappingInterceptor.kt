/*
 * Rethrows any failure from the rest of the chain, tagged with the request's method and URL: I/O
 * failures become NetworkException and everything else becomes UrlError, which is an Error.
 */
package com.xyz.base.app.net

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

internal class ExceptionWrappingInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    try {
      return chain.proceed(request)
    } catch (throwable: Throwable) {
      // A NetworkException thrown further down the chain also passes this test, so it gets wrapped
      // again.
      if (IOException::class.java.isAssignableFrom(throwable::class.java)) {
        throw NetworkException("(${request.method()}) ${request.url()}", throwable)
      } else {
        throw UrlError("(${request.method()}) ${request.url()}", throwable)
      }
    }
  }
}
