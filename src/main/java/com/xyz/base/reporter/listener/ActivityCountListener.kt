/*
 * Callback that receives the current number of activities as a single Int.
 */
package com.xyz.base.reporter.listener

interface ActivityCountListener {
    fun onActivityCountChanged(count: Int)
}
