/*
 * Activity whose only job is to show a non-cancelable dialog telling the user there was no input
 * and asking for a restart. The dialog offers a restart button and a close button, and the close
 * button exits the process.
 */
package com.xyz.module.support

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.xyz.module.support.dialog.MessageDialog

class NoUserOptPromptActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val builder = MessageDialog.create(this)
        builder.setTitle(R.string.prompt)
        builder.setMessage(getString(R.string.no_user_opt_pls_restart))
        builder.setCancelable(false)
        builder.addButton(RestartButtonAction())
        builder.addButton(CloseButtonAction())
        builder.build().show()
    }

    override fun onBackPressed() {
        // back presses are ignored
    }
}
