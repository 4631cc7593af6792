/*
 * Describes one foreground or background switch: the activity count, the foreground and background
 * times, and whether the app is now in the foreground. activityName is private and only shows up
 * in toString.
 */
package com.xyz.base.reporter.model

class SwitchEvent(
    private val activityName: String?,
    val activityCount: Int,
    val foregroundTime: Long,
    val backgroundTime: Long,
    val isForeground: Boolean
) {
    override fun toString(): String {
        return "SwitchEvent{" +
                "activityName='" + activityName + '\'' +
                ", activityCount=" + activityCount +
                ", foregroundtTime=" + foregroundTime +
                ", backgroundTime=" + backgroundTime +
                ", isForeground=" + isForeground +
                '}'
    }
}
