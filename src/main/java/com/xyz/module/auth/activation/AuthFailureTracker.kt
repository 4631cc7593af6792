/*
 * Keeps a per-tag count of failed attempts plus the time of the latest write in shared preferences
 * and turns it into a lock time. Count and timestamp share one string entry "millis|count", so
 * every write restarts the lock clock from now. Callers record failures, reset on success, and ask
 * how much lock time is left.
 */
package com.xyz.module.auth.activation

import android.content.Context

/**
 * 授权失败次数及锁机制
 */
class AuthFailureTracker(private val context: Context, private val tag: String) {

    private val preferences by lazy {
        context.getSharedPreferences("fail_count", Context.MODE_PRIVATE)
    }

    // failure count range -> lock duration in milliseconds
    private val lockThresholds = mapOf(
        0..4 to 0L,
        5..5 to 180_000L,
        6..6 to 600_000L,
        7..7 to 1_800_000L,
        8..8 to 3_600_000L,
        9..9 to 7_200_000L,
        10..Int.MAX_VALUE to 14_400_000L
    )

    private fun getFailCount(): Int {
        val countWithTimestamp = preferences.getString(tag + "_count", "") ?: ""
        // A missing entry, or a part that does not parse, reads as 0.
        if (countWithTimestamp.isEmpty()) return 0
        val parts = countWithTimestamp.split("|")
        return parts.getOrNull(1)?.toIntOrNull() ?: 0
    }

    private fun getLastFailTime(): Long {
        val countWithTimestamp = preferences.getString(tag + "_count", "") ?: ""
        if (countWithTimestamp.isEmpty()) return 0
        val parts = countWithTimestamp.split("|")
        return parts.getOrNull(0)?.toLongOrNull() ?: 0
    }

    private fun getLockDuration(): Long {
        return lockThresholds.entries.first { it.key.contains(getFailCount()) }.value
    }

    private fun saveFailCount(count: Int) {
        preferences.edit()
            .putString(tag + "_count", "${System.currentTimeMillis()}|$count")
            .apply()
    }

    fun recordFailure() {
        saveFailCount(getFailCount() + 1)
    }

    /**
     * Example: 6 failures with the last one 240_000 ms ago gives 600_000 - 240_000 = 360_000 ms;
     * an expired lock clamps to 0.
     */
    fun getRemainingLock(): Long {
        val timeDiff = System.currentTimeMillis() - getLastFailTime()
        return maxOf(0L, getLockDuration() - timeDiff)
    }

    /**
     * A count of 0 maps to a zero lock, so the remaining lock becomes 0 at once.
     */
    fun reset() {
        saveFailCount(0)
    }
}
