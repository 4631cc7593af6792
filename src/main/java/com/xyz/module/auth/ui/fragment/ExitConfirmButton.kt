/*
 * Dialog button labelled with the OK string. A click runs the supplied back action first and then
 * dismisses the dialog. The label is read from the held activity, not from the context that is
 * passed in.
 */
package com.xyz.module.auth.ui.fragment

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.xyz.base.utils.TextUtils2.getString2
import com.xyz.module.auth.R
import com.xyz.module.support.dialog.MessageDialog

class ExitConfirmButton(private val activity: FragmentActivity, private val onBackPressed: () -> Unit) :
    MessageDialog.ButtonSpec<Button>() {

    override fun getLabel(context: Context?): String = R.string.ok.getString2(activity)

    override fun onClick(dialog: MessageDialog?, view: View?, button: MessageDialog.ButtonSpec<*>?) {
        onBackPressed()
        dialog?.dismiss()
    }
}
