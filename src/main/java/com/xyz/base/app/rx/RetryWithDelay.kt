package com.xyz.base.app.rx

import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

class RetryWithDelay(
    private val maxRetries: Int,
    private val retryDelayMillis: Long,
    private val func: (Throwable) -> Boolean
) : Function<Flowable<Throwable>, Publisher<*>> {

    /**
     * The count is kept on this instance and never reset, so all subscriptions using the same
     * instance share it.
     */
    private var retryCount: Int = 0

    override fun apply(throwableFlowable: Flowable<Throwable>): Publisher<*> =
        throwableFlowable.flatMap { throwable: Throwable ->
            if (func(throwable)) {
                retryCount += 1
                // Retries continue only while the count stays below maxRetries. maxRetries = 3
                // gives at most two delayed retries; the third matching error is emitted. A value
                // of 1 or less never retries.
                if (retryCount < maxRetries) {
                    throwable.printStackTrace()
                    Flowable.timer(retryDelayMillis, TimeUnit.MILLISECONDS)
                } else {
                    Flowable.error<Long>(throwable)
                }
            } else {
                // Errors that func rejects fail at once and are not counted.
                Flowable.error<Long>(throwable)
            }
        }
}
