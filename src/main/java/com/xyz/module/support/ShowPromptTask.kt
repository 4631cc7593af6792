/*
 * Runnable posted by the idle timer to open the prompt activity. NEW_TASK lets it start the
 * activity from the application context.
 */
package com.xyz.module.support

import android.content.Context
import android.content.Intent

class ShowPromptTask(private val context: Context): Runnable {
    override fun run() {
        val intent = Intent(context, NoUserOptPromptActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
