package com.xyz.base.reporter.strategy

/**
 * Whether the app was last seen in the foreground (active) or in the background.
 */
object SwitchStateTracker {
    @Volatile
    var isActive = false
        private set

    fun markActive() {
        isActive = true
    }

    fun markInactive() {
        isActive = false
    }
}
