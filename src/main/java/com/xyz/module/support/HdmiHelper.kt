package com.xyz.module.support

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.xyz.base.utils.Logger

/**
 * Process-wide HDMI state tracker. The first successful init picks one detector, and later init
 * calls do nothing.
 */
object HdmiHelper {

    private var isInitialized = false
    private var stateDetector: HdmiStateDetector? = null

    fun init(context: Context) {
        try {
            if (!isInitialized) {
                stateDetector?.release(context)
                // The brand check ignores case. That brand gets a detector fixed at "connected";
                // every other device listens for the plug broadcast.
                val impl = if (Build.BRAND.equals("xiaomi", true)) {
                    XiaomiStateDetector(context)
                } else ImplBroadcast(context)
                Logger.log("Use impl >>> $impl")
                stateDetector = impl
                isInitialized = true
            }
        } catch (ex: Exception) {
            // Errors here, such as a failed receiver registration, are only printed. isInitialized
            // stays false, so a later init tries again.
            ex.printStackTrace()
        }
    }

    /**
     * Has no effect before a successful init, and replaces any earlier callback. A state already
     * dispatched is not replayed to the new callback; only the fixed-state detector tells each new
     * callback "connected".
     */
    fun setStateListener(listener: (Boolean) -> Unit) {
        stateDetector?.setCallback(listener)
    }

    private abstract class HdmiStateDetector(context: Context) {
        private var stateCallback: ((Boolean) -> Unit)? = null
        private var lastState: Boolean? = null
        private val listeners: MutableList<HdmiStateListener> by lazy(ListenerListFactory)

        open fun setCallback(callback: (Boolean) -> Unit) {
            stateCallback = callback
        }

        abstract fun release(context: Context)

        /**
         * Null and repeated states are dropped. Listeners run before the callback, and lastState
         * is updated only after both return.
         */
        protected fun dispatchState(newState: Boolean?) {
            if (lastState != newState && newState != null) {
                Logger.log("Hdmi state changed >>> $newState")
                listeners.forEach { it.onStateChanged(newState) }
                stateCallback?.invoke(newState)
                lastState = newState
            }
        }
    }

    /**
     * 广播方式检测HDMI插拔
     */
    private class ImplBroadcast(context: Context) : HdmiStateDetector(context) {
        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only the plug action is handled. A missing "state" extra reads as false, meaning
                // disconnected.
                if ("android.intent.action.HDMI_PLUGGED" == intent.action) {
                    val state = intent.getBooleanExtra("state", false)
                    dispatchState(state)
                }
            }
        }

        init {
            // Registered on the context passed to init, so release needs that same context to
            // unregister.
            context.registerReceiver(receiver, IntentFilter("android.intent.action.HDMI_PLUGGED"))
        }

        override fun release(context: Context) {
            context.unregisterReceiver(receiver)
        }
    }

    /**
     * 小米设备的实现方式
     * 没有状态监听处理，固定为HDMI已连接状态
     */
    private class XiaomiStateDetector(context: Context) : HdmiStateDetector(context) {
        /**
         * No plug events are watched here. The state is dispatched as connected at construction,
         * before any callback exists, so each callback set later is told it too.
         */
        init {
            dispatchState(true)
        }

        override fun setCallback(callback: (Boolean) -> Unit) {
            super.setCallback(callback)
            callback(true)
        }

        override fun release(context: Context) {
            // nothing to release
        }
    }

    interface HdmiStateListener {
        fun onStateChanged(state: Boolean)
    }
}
