package com.xyz.module.support.tester

import android.content.Context
import android.content.Intent
import com.callara.vodlib.R

/**
 * The TV network tester ships as an app of its own; its package is the setting
 * R.string.tv_tester_package. The error pages offer it only when it is installed.
 */
object TesterHelper {

    private fun launchIntent(context: Context): Intent? =
        context.packageManager.getLaunchIntentForPackage(context.getString(R.string.tv_tester_package))

    fun isAvailable(context: Context): Boolean = launchIntent(context) != null

    /** Starts the tester; false when it is not installed. */
    fun open(context: Context): Boolean {
        val intent = launchIntent(context) ?: return false
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    fun launchTester(context: Context): Boolean = open(context)
}
