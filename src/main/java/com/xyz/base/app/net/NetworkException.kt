/*
 * An IOException whose message joins the cause's message with the URL's path. Printing its stack
 * trace logs a marker line and then prints the cause's trace.
 */
package com.xyz.base.app.net

import android.net.Uri
import com.xyz.base.utils.Logger
import java.io.IOException

class NetworkException(private val url: String, causeEx: Throwable) : IOException(causeEx) {

  private fun formatPath(): String {
    return try {
      // A path of "/api/list" becomes "[_api_list]"; if parsing throws, the raw url string is used
      // instead.
      val uri = Uri.parse(url)
      "[${uri.path?.replace("/", "_")}]"
    } catch (e: Exception) {
      url
    }
  }

  override fun getLocalizedMessage(): String =
    cause?.localizedMessage ?: ""

  override val message: String
    get() = "${cause?.message} —— ${formatPath()}"

  override fun printStackTrace() {
    val simpleName = NetworkException::class.java.simpleName
    Logger.wtf("PrintStackTrace from $simpleName")
    if (null != cause) {
      cause?.printStackTrace()
    } else {
      super.printStackTrace()
    }
  }

  override fun toString(): String {
    return message
  }
}
