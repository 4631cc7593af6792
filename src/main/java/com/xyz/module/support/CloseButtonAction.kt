/*
 * Dialog button whose label comes from the close string resource, or is empty without a context,
 * and whose click ends the whole process rather than dismissing the dialog.
 */
package com.xyz.module.support

import android.content.Context
import android.view.View
import android.widget.Button
import com.xyz.module.support.dialog.MessageDialog

class CloseButtonAction: MessageDialog.ButtonSpec<Button>() {
    override fun getLabel(context: Context?): String {
        return context?.getString(R.string.close) ?: ""
    }

    override fun onClick(dialog: MessageDialog?, view: View?, spec: MessageDialog.ButtonSpec<*>?) {
        System.exit(0)
    }

}
