/*
 * Drives the set-top-box activation screen. The user enters an auth code through an
 * AuthKeyboardPopup bound to the edit field, and a click on the OK container hands that code to an
 * ActivationPresenter, which reports back through the StbScreenView and loader methods here. While
 * a request runs, showLoading(true) swaps the OK label for a progress bar, and a back press in
 * that state asks for confirmation first. showRetry offers to resubmit the same code through a
 * different presenter call. showStbAccount shows the issued credentials in a dialog that only a
 * countdown button can close, and that button restarts the app.
 */
package com.xyz.module.auth.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.TextUtils2.getString2
import com.xyz.module.auth.R
import com.xyz.module.auth.account.AuthPresenter2
import com.xyz.module.auth.activation.ActivationPresenter
import com.xyz.module.auth.contract.LoaderContract.LoaderResultView
import com.xyz.module.auth.contract.NavigationContract.StbScreenView
import com.xyz.module.auth.model.StbCredentials
import com.xyz.module.auth.view.AuthKeyboardPopup
import com.xyz.module.support.dialog.MessageDialog
import com.xyz.module.support.toast.ToastHelper

@Route(path = "/auth/page/tv/stb_auth")
class StbAuthFragment : BaseAuthFragment<LoaderResultView>(R.layout.frag_stb_auth_auth), StbScreenView {

    private fun findAuthCodeEdit(): AppCompatEditText? =
        view?.findViewById(R.id.edt_auth_code)

    private fun findOkContainer(): FocusableItemContainer? =
        view?.findViewById(R.id.fic_ok)

    private fun findProgressBar(): ProgressBar? =
        view?.findViewById(R.id.pb_loading)

    private fun findOkText(): AppCompatTextView? =
        view?.findViewById(R.id.tv_ok)

    /**
     * Built on first use with the fragment's context, so it must not be touched before the
     * fragment is attached. The edit field and the OK container both bind to this one popup
     * instance.
     */
    private val authView: AuthKeyboardPopup by lazy { AuthKeyboardPopup(context!!) }

    override fun showLoading() {
        // This overload only empties the auth code field. The visible progress indicator is
        // handled by showLoading(show, loading).
        findAuthCodeEdit()?.editableText?.clear()
    }

    override fun hideLoading() {
        // Only moves focus back to the auth code field. onResume calls this so the field has focus
        // whenever the screen comes back.
        findAuthCodeEdit()?.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        hideLoading()
    }

    override fun handleBackPress(onBackPressed: () -> Unit): Boolean {
        val pb = findProgressBar()
        // Returns false when no progress bar is on screen, leaving the back press unhandled here.
        // isShown also requires every ancestor to be visible.
        if (pb == null || !pb.isShown) return false

        activity?.let { a ->
            MessageDialog.create(a)
                .setTitle(R.string.prompt)
                .setMessage(R.string.cancel_sign_in)
                .addButton(SignInCancelButton(a, onBackPressed))
                .setCancelable(true)
                .build()
                .show()
        }
        // The press counts as handled even when the activity was null and no dialog appeared.
        return true
    }

    override fun showError(error: Throwable, onBackPressed: (() -> Unit)?) {
        ToastHelper.makeText(context!!, error.message ?: error.toString()).show()
    }

    /**
     * show=true hides the OK label with INVISIBLE, so the container keeps its size while the
     * progress bar takes its place. show=false removes the bar with GONE.
     */
    override fun showLoading(show: Boolean, loading: CharSequence?) {
        if (show) {
            findProgressBar()?.visibility = View.VISIBLE
            findOkText()?.visibility = View.INVISIBLE
        } else {
            findProgressBar()?.visibility = View.GONE
            findOkText()?.visibility = View.VISIBLE
        }
    }

    override fun createPresenter(): LoaderResultView {
        return ActivationPresenter(context!!, this, AuthPresenter2(context!!))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        findAuthCodeEdit()?.let {
            authView.bindEditText(it)
        }
        findOkContainer()?.let {
            authView.clearPendingAction(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findOkContainer()?.let {
            it.setOnClickListener {
                // On every click this sends the current text, or an empty string when the field or
                // its text is missing. No length or emptiness check is done here.
                getPresenter().onActivationRequest(findAuthCodeEdit()?.text?.toString() ?: "")
            }
            authView.bindViewClick(it)
        }
        findAuthCodeEdit()?.let {
            it.setOnClickListener {
                // Opens the keyboard popup for input. activity!! throws if the fragment is
                // detached when the field is clicked.
                authView.showIn(activity!!)
            }
            authView.bindEditText(it)
        }
    }

    override fun showStbError(authCode: String) {
        // Clear followed by append leaves the field holding exactly authCode.
        findAuthCodeEdit()?.editableText?.clear()
        findAuthCodeEdit()?.editableText?.append(authCode)
    }

    /**
     * Asks whether to override. Confirming resubmits the field's code through
     * submitActivationCode, and cancelling just closes the dialog. Nothing is shown when the
     * fragment has no activity.
     */
    override fun showRetry() {
        val a = activity ?: return
        MessageDialog.create(a)
            .setTitle(R.string.prompt)
            .setMessage(R.string.auth_override)
            .addButton(OverrideConfirmButton(a, this))
            .addButton(OverrideCancelButton(a))
            .setCancelable(true)
            .build()
            .show()
    }

    /**
     * The dialog is not cancelable, so a back press or an outside tap cannot close it. Only
     * CountdownButton can, and only after its countdown ends.
     */
    override fun showStbAccount(credential: StbCredentials) {
        val a = activity ?: return
        MessageDialog.create(a)
            .setTitle(a.getString(R.string.important_info))
            .setMessage(
                a.getString(R.string.account_storage_tips)
                        + "\n----------------------------------------------------------------------------------------\n"
                        + a.getString(R.string.account) + "：" + credential.getUsername() + "\n"
                        + a.getString(R.string.password) + "：" + credential.getPassword() + "\n"
                        + a.getString(R.string.auth_code) + "：" + credential.getAuthCode()
                        + "\n----------------------------------------------------------------------------------------"
            )
            .setCancelable(false)
            .addButton(CountdownButton(a))
            .build()
            .show()
    }

    class SignInCancelButton(
        private val activity: androidx.fragment.app.FragmentActivity,
        private val onBackPressed: () -> Unit
    ) : MessageDialog.ButtonSpec<android.widget.Button>() {
        override fun getLabel(context: android.content.Context) =
            R.string.ok.getString2(activity)

        override fun onClick(
            d: MessageDialog?,
            v: View?,
            s: MessageDialog.ButtonSpec<*>?
        ) {
            // The caller's back action runs before the dialog is dismissed.
            onBackPressed()
            d?.dismiss()
        }
    }

    class OverrideConfirmButton(
        private val activity: androidx.fragment.app.FragmentActivity,
        private val fragment: StbAuthFragment
    ) : MessageDialog.ButtonSpec<android.widget.Button>() {
        override fun getLabel(context: android.content.Context) =
            activity.getString(R.string.ok)

        override fun onClick(
            d: MessageDialog?,
            v: View?,
            s: MessageDialog.ButtonSpec<*>?
        ) {
            // Calls submitActivationCode rather than onActivationRequest and reads the field at
            // click time, so any edits made after the prompt appeared are sent.
            fragment.getPresenter().submitActivationCode(
                fragment.findAuthCodeEdit()?.text?.toString() ?: ""
            )
            d?.dismiss()
        }
    }

    class OverrideCancelButton(
        private val activity: androidx.fragment.app.FragmentActivity
    ) : MessageDialog.ButtonSpec<android.widget.Button>() {
        override fun getLabel(context: android.content.Context) =
            activity.getString(R.string.cancel)

        override fun onClick(
            d: MessageDialog?,
            v: View?,
            s: MessageDialog.ButtonSpec<*>?
        ) {
            d?.dismiss()
        }
    }

    class CountdownButton(
        private val activity: androidx.fragment.app.FragmentActivity
    ) : MessageDialog.ButtonSpec<android.widget.Button>(), View.OnAttachStateChangeListener {
        /**
         * Seconds left on the countdown. onClick acts only once this is exactly 0.
         */
        private var i = 10

        override fun onButtonCreated(button: android.widget.Button?) {
            // The countdown starts when the button joins a window, not when it is created.
            button?.addOnAttachStateChangeListener(this)
        }

        override fun onViewAttachedToWindow(v: View?) {
            v?.post(object : Runnable {
                override fun run() {
                    val btn = v as android.widget.Button
                    // Shows the value before decrementing: 10 on the first run, then 9, and so on.
                    // When the run that shows 1 drops i to 0, the label is at once replaced by
                    // R.string.i_known, about nine seconds after attach.
                    btn.text = (i--).toString()
                    if (i > 0) {
                        // Reposts this same Runnable, so one tick per second continues until i
                        // reaches 0.
                        btn.postDelayed(this, 1000)
                    } else {
                        btn.text = activity.getString(R.string.i_known)
                    }
                }
            })
        }

        override fun onViewDetachedFromWindow(view: View?) {
            // do nothing
        }

        override fun onClick(
            d: MessageDialog?,
            v: View?,
            s: MessageDialog.ButtonSpec<*>?
        ) {
            // Clicks during the countdown are ignored. Once it ends, a click closes the dialog and
            // calls AppUtils2.restartApp with the activity.
            if (i == 0) {
                d?.dismiss()
                AppUtils2.restartApp(activity)
            }
        }
    }
}
