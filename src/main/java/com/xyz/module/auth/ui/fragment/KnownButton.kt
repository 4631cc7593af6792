/*
 * Dialog button labelled with the i_known string that only dismisses its dialog.
 */
package com.xyz.module.auth.ui.fragment

import android.content.Context
import android.view.View
import android.widget.Button
import com.xyz.base.utils.TextUtils2.getString2
import com.xyz.module.auth.R
import com.xyz.module.support.dialog.MessageDialog

class KnownButton : MessageDialog.ButtonSpec<Button>() {

    /**
     * A non-null context is required, and a null one throws.
     */
    override fun getLabel(context: Context?): String = R.string.i_known.getString2(context!!)

    override fun onClick(dialog: MessageDialog?, view: View?, button: MessageDialog.ButtonSpec<*>?) {
        dialog?.dismiss()
    }
}
