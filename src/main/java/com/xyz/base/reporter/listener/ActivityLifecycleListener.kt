/*
 * Callback that receives one ActivityLifecycleEvent per reported lifecycle change.
 */
package com.xyz.base.reporter.listener

import com.xyz.base.reporter.model.ActivityLifecycleEvent

interface ActivityLifecycleListener {
    fun onActivityLifecycle(activityLifecycleEvent: ActivityLifecycleEvent)
}
