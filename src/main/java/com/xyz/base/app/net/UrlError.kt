/*
 * An Error, rather than an Exception, that wraps a failure and appends the URL's path to the
 * cause's message. Printing its stack trace logs a marker line and prints the cause's trace when
 * there is one.
 */
package com.xyz.base.app.net

import android.net.Uri
import com.xyz.base.utils.Logger

internal class UrlError(
    private val url: String,
    causeEx: Throwable
) : Error(causeEx) {

    private fun formatPath(): String {
        return try {
            "[" + Uri.parse(url).path?.replace("/", "_") + "]"
        } catch (e: Exception) {
            url
        }
    }

    override fun getLocalizedMessage(): String =
        this.cause?.localizedMessage ?: ""

    /**
     * If the cause or its message is null, the text starts with "null".
     */
    override val message: String
        get() = this.cause?.message + " —— " + formatPath()

    override fun printStackTrace() {
        val simpleName = UrlError::class.java.simpleName
        Logger.wtf("PrintStackTrace from $simpleName")
        this.cause?.printStackTrace() ?: super.printStackTrace()
    }

    override fun toString(): String {
        return message
    }
}
