package com.xyz.base.app.rx

import io.reactivex.Flowable
import io.reactivex.Scheduler

/**
 * One RetryWithDelay is made per call, so every subscriber to the returned Flowable shares its
 * retry count.
 */
fun <T> Flowable<T>.retryWithDelay(
    maxRetries: Int,
    retryDelayMillis: Long,
    func: (Throwable) -> Boolean
): Flowable<T> = retryWhen(RetryWithDelay(maxRetries, retryDelayMillis, func))

fun <T> Flowable<T>.schedulerTransform(
    up: Scheduler?,
    down: Scheduler?
): Flowable<T> = compose(RxHelper.schedulerTransform(up, down))
