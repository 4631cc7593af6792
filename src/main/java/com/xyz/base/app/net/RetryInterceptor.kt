/*
 * Retries a failed OkHttp call by re-running the rest of the chain. The retry count comes from the
 * request's Yes-Retry header, or from the constructor default when the header is absent. Each
 * failure is logged, and the thread then sleeps retryDelayMillis unless it is the main looper
 * thread. The request is then rebuilt with one random query parameter and passed back through
 * proceedWithRetry with one retry fewer. A ThreadLocal holds the URL of the first failed attempt,
 * and it is removed on success, on giving up and on an interrupted sleep.
 */
package com.xyz.base.app.net

import android.os.Looper
import com.xyz.base.utils.Logger
import java.util.Random
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 网络请求失败时重试的拦截器
 */
class RetryInterceptor(
    private val maxRetries: Int = 0,
    private val retryDelayMillis: Long = 3000L // 请求重试间隔时间
) : Interceptor {

    // 线程局部变量，存储当前线程首次失败请求的 URL
    private val threadLocalHeaders = ThreadLocal<HttpUrl>()

    override fun intercept(chain: Interceptor.Chain): Response {
        // A missing or non-numeric header falls back to maxRetries, whose default of 0 means no
        // retry. A negative header value also means none, since the check below is retries <= 0,
        // and the header stays on the request as sent.
        var retries = chain.request().header("Yes-Retry")?.toIntOrNull() ?: maxRetries
        val request = chain.request()
        
        return proceedWithRetry(chain, request, retries)
    }

    /**
     * This method calls itself, so with 2 retries a call runs at most 3 times and the third
     * failure is rethrown.
     */
    private fun proceedWithRetry(chain: Interceptor.Chain, request1: Request, retries: Int): Response {
        try {
            // 尝试请求并返回响应
            val response = chain.proceed(request1)
            // 成功后清理当前线程保存的 URL
            threadLocalHeaders.remove()
            return response
        } catch (e: Throwable) {
            // 请求失败后保存当前线程的 URL
            var retries = retries
            // Only the first failure on this thread stores its URL, and later attempts reuse it.
            // As a result a retry URL carries one random parameter, not one for every earlier
            // attempt.
            var currentHeaders = threadLocalHeaders.get()
            if (currentHeaders == null) {
                // 如果当前线程没有保存 URL，保存当前请求的 URL
                threadLocalHeaders.set(request1.url())
                currentHeaders = threadLocalHeaders.get()
            }

            // 输出日志
            Logger.log("[Thread:${Thread.currentThread().id.toInt()}]>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
            Logger.log("[Thread:${Thread.currentThread().id.toInt()}]网络请求错误")
            Logger.log("[Thread:${Thread.currentThread().id.toInt()}]Ex: $e")
            Logger.log("[Thread:${Thread.currentThread().id.toInt()}]Url: ${request1.url()}")
            Logger.logFormat("[Thread:${Thread.currentThread().id.toInt()}]剩余重试次数: %d", retries)

            if (retries <= 0) {
                // 没有剩余重试次数，清理当前线程保存的 URL
                Logger.log("[Thread:${Thread.currentThread().id.toInt()}]放弃治疗了")
                Logger.log("[Thread:${Thread.currentThread().id.toInt()}]>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
                threadLocalHeaders.remove()
                throw e
            }

            // 有重试次数，继续重试
            // 执行重试逻辑
            var delayInterrupted = false
            // On the main looper thread the retry starts at once, with no delay.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Logger.log("[Thread:${Thread.currentThread().id.toInt()}]${retryDelayMillis / 1000}s 后重试")
                try {
                    Thread.sleep(retryDelayMillis)
                } catch (ie: InterruptedException) {
                    Logger.log("[Thread:${Thread.currentThread().id.toInt()}]线程休眠中断")
                    delayInterrupted = true
                }
            }

            // An interrupted sleep ends retrying and rethrows the original failure, not the
            // InterruptedException.
            if (delayInterrupted) {
                // 休眠被中断，放弃重试并抛出原异常
                Logger.log("[Thread:${Thread.currentThread().id.toInt()}]放弃治疗了")
                Logger.log("[Thread:${Thread.currentThread().id.toInt()}]>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
                threadLocalHeaders.remove()
                throw e
            }

            Logger.log("[Thread:${Thread.currentThread().id.toInt()}]开始重试")
            Logger.log("[Thread:${Thread.currentThread().id.toInt()}]>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")

            // 在 URL 上附加一个随机参数
            val rand = Random()
            // Two random ints become the parameter name and value, so the URL changes from one
            // attempt to the next.
            val newHeaders = currentHeaders!!.newBuilder()
                .addQueryParameter(rand.nextInt().toString(), rand.nextInt().toString())
                .build()

            // 这里用新的 URL 重新构造了另外一个request
            val newRequest = request1.newBuilder().url(newHeaders!!).build()

            retries--
            return proceedWithRetry(chain, newRequest, retries)

        }
    }
}
