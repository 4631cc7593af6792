/*
 * Dialog button whose label comes from the restart string resource, or is empty without a context.
 * A click restarts the app using the clicked view's context and then dismisses the dialog.
 */
package com.xyz.module.support

import android.content.Context
import android.view.View
import android.widget.Button
import com.xyz.base.utils.AppUtils2
import com.xyz.module.support.dialog.MessageDialog

class RestartButtonAction: MessageDialog.ButtonSpec<Button>() {
    override fun getLabel(context: Context?): String {
        return context?.getString(R.string.restart) ?: ""
    }

    override fun onClick(dialog: MessageDialog?, view: View?, spec: MessageDialog.ButtonSpec<*>?) {
        // The view must not be null. If it is, this line throws and dismiss is never reached.
        AppUtils2.restartApp(view!!.context)
        dialog?.dismiss()
    }

}
