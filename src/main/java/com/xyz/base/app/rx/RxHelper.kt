package com.xyz.base.app.rx

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher

object RxHelper {

    /**
     * Work subscribes on the io scheduler and results arrive on the Android main thread.
     */
    fun <T> defaultTransformer(): FlowableTransformer<T, T> {
        return schedulerTransform(Schedulers.io(), AndroidSchedulers.mainThread())
    }

    /**
     * A null scheduler skips that step, leaving the upstream's own threading in place.
     */
    fun <T> schedulerTransform(up: Scheduler?, down: Scheduler?): FlowableTransformer<T, T> {
        return object : FlowableTransformer<T, T> {
            override fun apply(upstream: Flowable<T>): Publisher<T> {
                var tmpUpstream: Flowable<T> = upstream
                if (up != null) {
                    tmpUpstream = tmpUpstream.subscribeOn(up) ?: tmpUpstream
                }
                if (down != null) {
                    tmpUpstream = tmpUpstream.observeOn(down) ?: tmpUpstream
                }
                return tmpUpstream
            }
        }
    }

}
