/*
 * Asks for a password, sends it to a PasswordPresenter for checking, and lets the user change it
 * in a dialog. The main confirm button passes the typed text to presenter.verifyPassword, and the
 * dialog's confirm passes old and new text to presenter.changePassword. The presenter, built with
 * this activity as its view, drives the screen back through clearPassword, setDialogVisible,
 * setPassword, requestPwFocus, clearInput and openNextPage. The dialog is built once, on first
 * use, and reused for every showing.
 */
package com.xyz.module.auth.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.xyz.module.auth.R
import com.xyz.module.auth.account.AuthPresenter
import com.xyz.module.auth.activation.PasswordPresenter
import com.xyz.module.auth.contract.OpenAuthContract
import com.xyz.module.auth.contract.PasswordContract
import com.xyz.module.auth.contract.StatusContract

@Route(extras = -1, path = "/auth/page/tv/pwd")
class PasswordActivity : BaseActivity<StatusContract>(R.layout.activity_password),
        PasswordContract {
    private val edtPwInput: EditText by lazy { findViewById<EditText>(R.id.edt_pw_input) }
    private val btnConfirm: Button by lazy { findViewById<Button>(R.id.btn_confirm) }
    private val tvChangePw: TextView by lazy { findViewById<TextView>(R.id.tv_change_pw) }

    private val changePwDialog: ChangePwDialog by lazy { ChangePwDialog(this@PasswordActivity) }

    /**
     * Only the dialog's old-password field is cleared; the main password input keeps its text.
     */
    override fun clearPassword() {
        changePwDialog.oldPwInput.text.clear()
    }

    override fun setDialogVisible(visible: Boolean) {
        if (visible) {
            changePwDialog.show()
        } else {
            changePwDialog.dismiss()
        }
    }

    override fun setPassword(password: String?) {
        edtPwInput.setText(password)
    }

    override fun requestPwFocus() {
        edtPwInput.requestFocus()
    }

    override fun clearInput() {
        edtPwInput.text.clear()
    }

    override fun initViews() {
        setDoubleBackExit(true)

        btnConfirm.setOnClickListener {
            presenter.verifyPassword(edtPwInput.text.toString())
        }

        tvChangePw.setOnClickListener {
            showDialog()
        }

        // Focus starts in the password field, taking it even when the device is in touch mode.
        edtPwInput.requestFocusFromTouch()
    }

    override fun createPresenter(): StatusContract =
            PasswordPresenter(this@PasswordActivity,
                    this,
                    AuthPresenter(this@PasswordActivity))

    /**
     * The login page opens 300 ms later, posted through the decor view onto the main thread, and
     * is handed this activity's intent extras.
     */
    override fun openNextPage() {
        window.decorView.postDelayed({
            OpenAuthContract.openLoginPage(this@PasswordActivity, intent.extras)
        }, 300)
    }

    private fun showDialog() {
        changePwDialog.show()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * An inner class, so the confirm handler can reach the activity's presenter.
     */
    private inner class ChangePwDialog(context: Context)
        : Dialog(context), DialogInterface.OnDismissListener {

        val oldPwInput: EditText
        val newPwInput: EditText
        private val confirmBtn: Button

        init {
            setCancelable(true)

            // Width comes from the px720 dimension and height wraps the content.
            val layoutParams = ViewGroup.LayoutParams(this@PasswordActivity.resources.getDimensionPixelSize(R.dimen.px720),
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // No parent is given, so the root's own layout attributes are not applied and the
            // params built above are used instead.
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_change_password, null, false)
            setContentView(view, layoutParams)

            // window can be null, hence the safe call; the keyboard starts hidden and the default
            // window background is removed.
            window?.also {
                it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                it.setBackgroundDrawable(null)
            }

            oldPwInput = view.findViewById<EditText>(R.id.edt_old_pw)
            newPwInput = view.findViewById<EditText>(R.id.edt_new_pw)

            confirmBtn = view.findViewById(R.id.btn_confirm)
            confirmBtn.setOnClickListener {
                presenter.changePassword(oldPwInput.text.toString(), newPwInput.text.toString())
            }

            setOnDismissListener(this)
        }

        /**
         * Both fields are emptied on every dismiss, whether triggered by the presenter, the back
         * key or a cancel, so typed passwords do not reappear the next time the dialog is shown.
         */
        override fun onDismiss(dialog: DialogInterface) {
            newPwInput.text.clear()
            oldPwInput.text.clear()
        }
    }
}
