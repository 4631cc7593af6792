/*
 * Login session data: a user id, two tokens, a start time from elapsedRealtime, an expiry length
 * in seconds and the product list. The remaining time and the expired state are computed against
 * the current elapsedRealtime. equals and hashCode compare the product array by content.
 */
package com.xyz.aaaservice.bean

import android.os.SystemClock
import java.io.Serializable

data class LoginResult(
    val uid: Int,
    val cmsToken: String,
    val ezToken: String,
    val time: Long,
    val expireTime: Long,// seconds
    val productArray: Array<ProductInfo>,
) : Serializable {

    val remainingEffectiveTime: Long
        get() {
            // For example, time 10000 and expireTime 3600 give an end of 3610000 ms. At now =
            // 3000000, the remaining time is 610000.
            val endTime = expireTime * 1000 + time
            val now = SystemClock.elapsedRealtime()
            val result = endTime - now
            return if (result <= 0) {
                0
            } else result
        }

    val isExpired: Boolean
        get() {
            val startTime = time
            val endTime = expireTime * 1000 + time
            val now = SystemClock.elapsedRealtime()
            // A start in the future also counts as expired, for example after a reboot resets the
            // elapsed-time count.
            return startTime > now || endTime < now
        }

    /**
     * Written by hand because the generated data class equality compares arrays by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (LoginResult::class.java != other?.javaClass) return false

        other as LoginResult

        if (uid != other.uid) return false
        if (cmsToken != other.cmsToken) return false
        if (ezToken != other.ezToken) return false
        if (time != other.time) return false
        if (expireTime != other.expireTime) return false
        if (!productArray.contentEquals(other.productArray)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uid
        result = 31 * result + cmsToken.hashCode()
        result = 31 * result + ezToken.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + expireTime.hashCode()
        result = 31 * result + productArray.contentHashCode()
        return result
    }
}
