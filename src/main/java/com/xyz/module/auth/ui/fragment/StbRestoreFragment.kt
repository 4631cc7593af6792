/*
 * A TV sign-in screen where a username and password are typed through two popup keyboards and
 * handed to a presenter's login when the OK item is clicked. The presenter drives the screen back
 * through callbacks. It prefills the username, swaps the OK label for a spinner while work runs,
 * shows errors as toasts and shows a blocking dialog carrying a time. Popups are bound to the
 * fields in onViewCreated and unbound in onDestroyView. Back press is intercepted while the
 * spinner is visible.
 */
package com.xyz.module.auth.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.module.auth.R
import com.xyz.module.auth.account.AuthPresenter2
import com.xyz.module.auth.activation.MigratePresenter
import com.xyz.module.auth.contract.NavigationContract.ActivationScreenView
import com.xyz.module.auth.contract.LoaderContract
import com.xyz.module.auth.model.StbCredentials
import com.xyz.module.auth.view.AuthKeyboardPopup
import com.xyz.module.support.dialog.MessageDialog
import com.xyz.module.support.toast.ToastHelper
import java.text.SimpleDateFormat
import java.util.Date

@Route(path = "/auth/page/tv/stb_recovery")
class StbRestoreFragment : BaseAuthFragment<LoaderContract.LoaderTaskView>(R.layout.frag_stb_auth_recovery),
    ActivationScreenView {

    /**
     * One popup per field. Lazy creation reads context only on first use, which happens in
     * onViewCreated while the fragment is attached.
     */
    private val usernameHelper by lazy { AuthKeyboardPopup(context!!) }
    private val passwordHelper by lazy { AuthKeyboardPopup(context!!) }

    /**
     * Each lookup goes through view, so it yields null before the view exists or after it is
     * released; callers rely on safe calls.
     */
    private fun findPasswordField() = view?.findViewById<AppCompatEditText>(R.id.edt_password)
    private fun findUsernameField() = view?.findViewById<AppCompatEditText>(R.id.edt_username)
    private fun findOkContainer() = view?.findViewById<FocusableItemContainer>(R.id.fic_ok)
    private fun findProgressBar() = view?.findViewById<ProgressBar>(R.id.pb_loading)
    private fun findOkText() = view?.findViewById<AppCompatTextView>(R.id.tv_ok)

    override fun createPresenter(): LoaderContract.LoaderTaskView =
        MigratePresenter(context!!, this, AuthPresenter2(context!!))

    /**
     * When loading, INVISIBLE keeps the OK text's space so the item does not resize; GONE removes
     * the idle spinner from layout entirely.
     */
    override fun showLoading(loading: Boolean, message: CharSequence?) {
        if (loading) {
            findProgressBar()?.visibility = View.VISIBLE
            findOkText()?.visibility = View.INVISIBLE
        } else {
            findProgressBar()?.visibility = View.GONE
            findOkText()?.visibility = View.VISIBLE
        }
    }

    override fun showError(error: Throwable, action: (() -> Unit)?) {
        ToastHelper.makeToast(context!!, error.message ?: error.toString()).show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findOkContainer()?.let {
            it.setOnClickListener { _ ->
                val username = findUsernameField()?.text?.toString() ?: ""
                val password = findPasswordField()?.text?.toString() ?: ""
                getPresenter().login(username, password)
            }
            passwordHelper.bindViewClick(it)
        }
        findUsernameField()?.let { field ->
            usernameHelper.bindEditText(field)
            field.setOnClickListener {
                usernameHelper.showIn(activity = activity!!)
            }
        }
        // Confirming the username moves on to the password field
        usernameHelper.setPendingAction("account_ok") {
            findPasswordField()?.callOnClick()
        }
        findPasswordField()?.let { passwordEditText ->
            passwordHelper.bindEditText(passwordEditText)
            passwordEditText.setOnClickListener {
                passwordHelper.showIn(activity = activity!!)
            }
        }
        // Loading starts only after fields and popups are bound, so callbacks such as
        // showCredentials can find the fields.
        getPresenter().load()

    }

    override fun showCountdown(time: Long) {
        val content = getString(R.string.cannot_migrate_before)
            .replace("#account#", findUsernameField()?.editableText?.toString() ?: "")
            .replace("#time#", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(time)))
        MessageDialog.create(context)
            .setTitle(R.string.prompt)
            .setMessage(content)
            .addButton(KnownButton())
            .setCancelable(false)
            .build().show()
    }

    override fun showCredentials(stbAccount: StbCredentials) {
        findUsernameField()?.run {
            // Clearing before appending makes the prefilled username replace typed text instead of
            // extending it.
            text?.run {
                clear()
                append(stbAccount.getUsername())
            }
        }
    }


    override fun handleBackPress(onBackPressed: () -> Unit): Boolean {
        // isShown is true only while the spinner is visible. Returning true consumes the press,
        // and onBackPressed is passed to the dialog button rather than called here.
        if (findProgressBar()?.isShown == true) {
            activity?.let {
                MessageDialog.create(it)
                    .setTitle(R.string.prompt)
                    .setMessage(R.string.cancel_sign_up)
                    .addButton(ExitConfirmButton(it, onBackPressed))
                    .setCancelable(true)
                    .build().show()
            }
            return true
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fields are still reachable through view during onDestroyView, so the popups can be
        // unbound from them.
        findUsernameField()?.let {
            usernameHelper.unbindEditText(it)
        }
        findPasswordField()?.let {
            passwordHelper.unbindEditText(it)
        }
        findOkContainer()?.let {
            passwordHelper.clearPendingAction(it)
        }
        usernameHelper.clearPendingAction("account_ok")
    }

    override fun showLoading() {
        // This no-argument overload only clears the password text; it does not touch the spinner.
        findPasswordField()?.text?.clear()
    }

    override fun hideLoading() {
        findUsernameField()?.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        // Each resume moves focus back to the username field.
        hideLoading()
    }
}
