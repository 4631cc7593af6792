package com.xyz.base.reporter.manager

import android.app.Activity
import com.xyz.base.app.ActivityLifecycleCallbacksAdapter
import com.xyz.base.reporter.listener.SwitchEventListener
import com.xyz.base.reporter.model.SwitchEvent

/**
 * Counts the started activities and tells the listener each time the app comes to the foreground (count
 * 0 to 1) or goes to the background (count 1 to 0).
 */
class AppLifecycleObserver : ActivityLifecycleCallbacksAdapter() {
    private var listener: SwitchEventListener? = null
    private var activityCount = 0
    private var foregroundTime = 0L
    private var backgroundTime = 0L

    fun setListener(listener: SwitchEventListener?) {
        this.listener = listener
    }

    override fun onActivityStarted(activity: Activity) {
        if (activityCount++ == 0) {
            foregroundTime = System.currentTimeMillis()
            notify(activity, true)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (activityCount > 0 && --activityCount == 0) {
            backgroundTime = System.currentTimeMillis()
            notify(activity, false)
        }
    }

    private fun notify(activity: Activity, foreground: Boolean) {
        listener?.onSwitchEvent(SwitchEvent(activity.localClassName, activityCount, foregroundTime, backgroundTime, foreground))
    }
}
