/*
 * Passes every received broadcast to all callbacks in a process-wide set held by the companion
 * object.
 */
package com.xyz.base.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class InstallResultReceiver : BroadcastReceiver() {
    companion object {
        private val listeners = HashSet<(context: Context, intent: Intent) -> Unit>()

        fun addListener(block: (context: Context, intent: Intent) -> Unit) {
            listeners.add(block)
        }

        /**
         * Returns true only if this exact lambda instance was registered.
         */
        fun removeListener(block: (context: Context, intent: Intent) -> Unit): Boolean {
            return listeners.remove(block)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Iterates over a copy, so a listener can remove itself during dispatch without breaking
        // the loop.
        listeners.toList().forEach { it.invoke(context, intent) }
    }
}
