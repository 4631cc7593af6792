/*
 * Holds an activity name, a lifecycle status code and a foreground flag. All three are private, so
 * toString is the only place their values come out.
 */
package com.xyz.base.reporter.model

class ActivityLifecycleEvent(
    private val activityName: String?,
    private val lifeStatus: Int,
    private val isForeground: Boolean
) {
    override fun toString(): String {
        return "ActivityLifecycle{" +
                "activityName='" + activityName + '\'' +
                ", lifeStatus=" + lifeStatus +
                ", isForeground=" + isForeground +
                '}'
    }
}
