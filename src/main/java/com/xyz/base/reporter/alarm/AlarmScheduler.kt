/*
 * Schedules a wake-up alarm that starts a service with the given action, choosing the AlarmManager
 * call by the app's target SDK.
 */
package com.xyz.base.reporter.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

internal object AlarmScheduler {
    fun scheduleRepeatingService(context: Context, triggerAtMillis: Long,
                                 intervalMillis: Long, cls: Class<*>, action: String) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, cls)
        intent.action = action
        // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent for the same class
        // and action, so a later call replaces the earlier alarm.
        val pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        if (context.applicationInfo.targetSdkVersion < 19) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, pendingIntent)
        } else {
            // From target SDK 19, setWindow fires once, between triggerAtMillis and
            // triggerAtMillis plus intervalMillis.
            am.setWindow(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, pendingIntent)
        }
    }
}
