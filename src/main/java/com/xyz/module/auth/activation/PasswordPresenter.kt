/*
 * Checks and changes the screen password against the model, where an input matches when it equals
 * either the saved password or the device ID. verifyPassword opens the next page on a match and
 * otherwise clears and refocuses the input. changePassword validates both inputs, the new
 * password's format and the old password, in that order, before saving and updating the dialog.
 */
package com.xyz.module.auth.activation

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import androidx.core.util.Pair
import com.xyz.base.app.mvp.BasePresenter
import com.xyz.module.auth.R
import com.xyz.module.auth.contract.CodeContract
import com.xyz.module.auth.contract.PasswordContract
import com.xyz.module.auth.contract.StatusContract
import com.xyz.module.support.toast.ToastHelper
import io.reactivex.disposables.CompositeDisposable

class PasswordPresenter(
    context: Context,
    view: PasswordContract,
    model: CodeContract
) : BasePresenter<PasswordContract, CodeContract>(context, view, model), StatusContract {
    private val handler = Handler()
    private val disposables = CompositeDisposable()

    override fun verifyPassword(password: String?) {
        // isEmpty treats null and "" alike, so either returns early with the input hint.
        if (TextUtils.isEmpty(password)) {
            ToastHelper.instance.warning(context, R.string.password_input_hint).show()
            return
        }

        val currentPassword = model.getSavedPassword()
        val alternatePassword = model.getDeviceId()
        // Either value passes, so the device ID works as a second valid password here and in
        // changePassword.
        if (password == currentPassword || password == alternatePassword) {
            ToastHelper.instance.info(context, R.string.successful).show()
            view.openNextPage()
        } else {
            ToastHelper.instance.info(context, R.string.invaild_pw).show()
            view.clearInput()
            view.requestPwFocus()
        }
    }

    override fun changePassword(oldPassword: String?, newPassword: String?) {
        if (TextUtils.isEmpty(oldPassword)) {
            ToastHelper.instance.warning(context, R.string.old_pw_can_not_be_empty).show()
            return
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastHelper.instance.warning(context, R.string.new_pw_can_not_be_empty).show()
            return;
        }
        // newPassword is non-empty at this point; a rejected format shows the second element as
        // the toast text, with null treated as empty.
        val pair = checkPasswordFormat(newPassword ?: "")
        if (pair.first != true) {
            val tips = pair.second ?: ""
            ToastHelper.instance.message(context, tips).show()
            return;
        }
        val currentPassword = model.getSavedPassword()
        val alternatePassword = model.getDeviceId()
        // The old password is checked only after the new one passes the format check; on a
        // mismatch only the password field is cleared and nothing is saved.
        if (oldPassword != currentPassword && oldPassword != alternatePassword) {
            ToastHelper.instance.error(context, R.string.old_pw_wrong).show()
            view.clearPassword()
            return;
        }
        // Saves before touching the view, then closes the dialog and shows the new value.
        model.savePassword(newPassword)
        ToastHelper.instance.info(context, R.string.set_new_password_success).show()
        view.setDialogVisible(false)
        view.setPassword(newPassword)
    }


    override fun onRelease() {
        super.onRelease()
        handler.removeCallbacksAndMessages(null)
        disposables.dispose()
    }

    // 当前不限制密码格式，任何输入都视为可用
    private fun checkPasswordFormat(str: String): Pair<Boolean, String> {
        return Pair(true, "")
    }

}
