/*
 * Carries a failed Retrofit response as an IOException and exposes its status code and reason
 * phrase.
 */
package com.xyz.base.app.net

import java.io.IOException
import retrofit2.Response

@Suppress("unused")
internal class HttpException(response: Response<*>) : IOException(formatMessage(response)) {

  /**
   * Marked transient, so Java serialization of the exception leaves the response out.
   */
  @Transient
  private val response: Response<*> = response

  val statusCode: Int = response.code()
  override val message: String = response.message()

  companion object {
    // This runs before the superclass constructor; a 404 response with reason "Not Found" gives
    // "HTTP 404 Not Found".
    private fun formatMessage(response: Response<*>): String {
      androidx.core.util.Preconditions.checkNotNull(response, "response == null")
      return "HTTP ${response.code()} ${response.message()}"
    }
  }

}
