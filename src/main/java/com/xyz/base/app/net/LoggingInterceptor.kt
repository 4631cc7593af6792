/*
 * Logs each request together with its response or I/O failure as one framed block, at the Logger
 * level set by the constructor argument, and only while Logger.LogConfig reports logging enabled.
 * intercept times the call and copies a printable response body so it can be read once for the log
 * and still be returned to the caller. Bodies are printed only when their type is text-like and
 * their length is known and positive; otherwise only their media type and length are shown.
 */
package com.xyz.base.app.net

import com.xyz.base.utils.Logger
import java.io.IOException
import java.util.Date
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okhttp3.FormBody

internal class LoggingInterceptor(private val level: Int = 0) : Interceptor {
    // level: 0 verbose, 1 debug, 2 info, 3 warn, 4 error, 5 wtf; anything else logs as info
    private val logger = object {
        fun log(log: String) {
            when (this@LoggingInterceptor.level) {
                0 -> {
                    Logger.verbose(log)
                }
                1 -> {
                    Logger.debug(log)
                }
                2 -> {
                    Logger.info(log)
                }
                3 -> {
                    Logger.warn(log)
                }
                4 -> {
                    Logger.error(log)
                }
                5 -> {
                    Logger.wtf(log)
                }
                else -> {
                    Logger.info(log)
                }
            }
        }
    }

    private fun log(s: String) {
        logger.log(s)
    }

    /**
     * Writes the request body into a scratch buffer and reads it back as UTF-8, removing line
     * breaks so the body stays on one log line.
     */
    private fun bodyToString(body: RequestBody?): String {
        return if (isPrintableRequestBody(body)) {
            Buffer().apply { body?.writeTo(this) }
                .readUtf8()
                .replace("\n", "")
                .replace("\r", "")
        } else if (body != null) {
            "MediaType: ${body.contentType()?.toString()}   ContentLength: ${body.contentLength()}"
        } else {
            "none"
        }
    }

    private fun responseBodyToString(body: ResponseBody?): String {
        return if (isPrintableResponseBody(body)) {
            // string() reads and closes the body, so callers must pass a copy that they do not
            // hand on to anyone else.
            body?.string()?.replace("\n", "") ?: "none"
        } else if (body != null) {
            "MediaType: ${body.contentType()?.toString()}   ContentLength: ${body.contentLength()}"
        } else {
            "none"
        }
    }

    private fun isPrintableRequestBody(body: RequestBody?): Boolean {
        // A length of -1 means the length is unknown, as with chunked bodies, so such bodies count
        // as not printable and are never read.
        if (null == body || body.contentLength() <= 0) {
            return false
        }
        val bodyType = body.contentType()
        return bodyType?.type() == "text" ||
                bodyType?.subtype() == "json" ||
                bodyType?.toString() == "application/x-www-form-urlencoded" ||
                bodyType?.subtype() == "xml"
    }

    private fun isPrintableResponseBody(body: ResponseBody?): Boolean {
        if (null == body || body.contentLength() <= 0) {
            return false
        }
        val bodyType = body.contentType()
        return bodyType?.type() == "text" ||
                bodyType?.subtype() == "json" ||
                bodyType?.toString() == "application/x-www-form-urlencoded" ||
                bodyType?.subtype() == "xml"
    }

    /**
     * Synchronized so that blocks from concurrent calls through the same interceptor do not
     * interleave line by line.
     */
    @Synchronized
    private fun logRequestAndResponse(
        request: Request,
        response: Response?,
        e: Throwable?,
        cost: Long
    ) {
        log(
            "┏ DATE: ${Date(System.currentTimeMillis()).toString()}, TID: ${Thread.currentThread().id}, COST: ${cost}ms"
        )
        log("┣ Request: (${request.method()}) ${request.url()}")
        log("┃    ┣ headers: ${request.headers().toString().lines().joinToString()}")
        log("┃    ┗ body: ${bodyToString(request.body())}")
        // A response takes precedence over an exception; when there is neither, only the request
        // part is logged.
        when {
            response != null -> {
                log("┗ Response: ${response.code()}")
                log("      ┣ headers: ${response.headers().toString().lines().joinToString()}")
                log("      ┗ body: ${responseBodyToString(response.body())}")
            }
            e != null -> {
                log("┗ Exception: ${e.message}")
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!Logger.LogConfig.isEnabled()) {
            return chain.proceed(chain.request())
        }
        val request = chain.request()
        val requestBody = request.body()

        val source = Buffer()
        if (requestBody is FormBody) {
            requestBody.writeTo(source)
        }

        // The cost covers both proceeding through the chain and reading the body. For example, 120
        // ms until the headers arrive plus 30 ms to read the body gives COST: 150ms.
        val start = System.currentTimeMillis()
        var response: Response
        try {
            response = chain.proceed(request)

            // Two builders are needed because the body can be read only once. Its text is rebuilt
            // into one body for the log, which responseBodyToString consumes, and into another
            // body for the caller.
            val responseLogBuilder = response.newBuilder()
            val responseBuilder = response.newBuilder()
            if (isPrintableResponseBody(response.body())) {
                response.body()?.let {
                    val responseString = it.string()
                    val contentType = it.contentType()
                    responseLogBuilder.body(ResponseBody.create(contentType, responseString))
                    responseBuilder.body(ResponseBody.create(contentType, responseString))
                }
                // When the body is not printable, the original response is returned untouched; the
                // log copy still shares that body, but the log path does not read it.
                response = responseBuilder.build()
            }
            logRequestAndResponse(request, responseLogBuilder.build(), null, System.currentTimeMillis() - start)
            return response
        } catch (e: IOException) {
            logRequestAndResponse(request, null, e, System.currentTimeMillis() - start)
            throw e
        }
    }
}
