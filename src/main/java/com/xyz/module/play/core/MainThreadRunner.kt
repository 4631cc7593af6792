package com.xyz.module.play.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch

/**
 * 用于在主线程执行的Handler。
 */
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * 在主线程中执行方法。
 *
 * @receiver 参数
 * @param block 回调
 */
fun <T> T.runOnMain(block: T.() -> Unit) {
    return runOnMainAndGet(block)
}

/**
 * 在主线程中执行方法。
 *
 * @receiver 参数
 * @param block 回调
 *
 * @return 执行返回值
 */
@Suppress("UNCHECKED_CAST")
fun <T, R> T.runOnMainAndGet(block: T.() -> R): R {
    // On the main thread the block runs inline; posting and waiting here would deadlock.
    return if (Looper.getMainLooper() == Looper.myLooper()) {
        block()
    } else {
        val latch = CountDownLatch(1)
        var result: R? = null
        mainHandler.post {
            result = block()
            latch.countDown()
        }
        // Blocks the calling thread until the main thread has run the block.
        latch.await()
        result as R
    }
}
