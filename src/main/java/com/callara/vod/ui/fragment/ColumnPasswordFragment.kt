/*
 * Base fragment that can hide a column's content behind a six-digit password. When the "column"
 * argument has a non-empty password and the enable_column_pwd resource is true, onCreateView lays
 * a full-size password view over the root and hides the root. On resume and pause,
 * updateColumnVisibility shows either the password view or its siblings, depending on unlocked.
 * PasswordInputListener checks each completed entry, sets unlocked and the app-wide adult flag on
 * a match, and clears the input on a mismatch.
 */
package com.callara.vod.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import com.callara.vod.VodAppState
import com.callara.vod.base.BaseFragment
import com.callara.vodlib.R
import com.xyz.base.app.mvp.Presenter
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.support.view.codeview.VerificationCodeView
import com.xyz.module.vod.album.Column

abstract class ColumnPasswordFragment<PRESENTER : Presenter>(layoutResID: Int) :
    BaseFragment<PRESENTER>(layoutResID) {

    /**
     * Starts false for every fragment instance. It is only set by applyUnlocked.
     */
    private var unlocked = false
    /**
     * Initialized only when the password layout was inflated, so readers must check isInitialized
     * first.
     */
    private lateinit var columnPasswordView: View

    /**
     * Re-read from arguments on each access. It is null when no "column" argument exists.
     */
    private val column: Column?
        get() = arguments?.get("column") as Column?

    private fun applyUnlocked(unlocked: Boolean) {
        // Only true is written to the global flag, so a wrong password never clears an earlier
        // unlock.
        if (unlocked) {
            VodAppState.adultContentAllowed = unlocked
        }
        this.unlocked = unlocked
    }

    private fun updateColumnVisibility() {
        // With no password layout, only the root's visibility below is updated.
        if (::columnPasswordView.isInitialized) {
            // Any failure, such as the password view having no parent, is swallowed and leaves the
            // children as they were.
            try {
                val parent = columnPasswordView.parent as ViewGroup

                for (view in parent.children) {
                    if (unlocked) {
                        // Unlocked: the password view is hidden and every sibling is shown.
                        // Locked: the reverse.
                        view.visibility = if (view === columnPasswordView) View.GONE else View.VISIBLE
                    } else {
                        view.visibility = if (view === columnPasswordView) View.VISIBLE else View.GONE
                    }
                }

            } catch (ignore: Throwable) {
            }
        }

        // Shows the root only while the fragment is resumed. This does nothing if no view exists.
        view?.visibility = if (!isResumed) View.GONE else View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val onCreateView = super.onCreateView(inflater, container, savedInstanceState)

        if (onCreateView is ViewGroup) {

            val column = column

            // All three checks must pass. An empty password or a disabled resource leaves the
            // content without a lock.
            if (column != null && !TextUtils.isEmpty(column.password) && resources.getBoolean(R.bool.enable_column_pwd)) {
                try {
                    columnPasswordView = inflater.inflate(R.layout.layout_column_pwd, onCreateView, false)

                    // -1 by -1 means MATCH_PARENT in both directions. The view is added last, so
                    // it sits above the existing children.
                    onCreateView.addView(columnPasswordView, ViewGroup.LayoutParams(-1, -1))

                    columnPasswordView.findViewById<VerificationCodeView>(R.id.vcv_input_pwd)
                        .setInputCompleteListener(PasswordInputListener(this, column, inflater, onCreateView))

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The root starts hidden until updateColumnVisibility runs on resume.
            onCreateView.visibility = View.GONE
        }

        return onCreateView
    }

    override fun onPause() {
        super.onPause()
        // Visibility is recomputed only while the activity itself is resumed.
        if (activity?.lifecycle?.currentState == Lifecycle.State.RESUMED) {
            updateColumnVisibility()
        }
    }

    override fun onResume() {
        super.onResume()
        if (activity?.lifecycle?.currentState == Lifecycle.State.RESUMED) {
            updateColumnVisibility()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    internal class PasswordInputListener(val fragment: ColumnPasswordFragment<*>, val column: Column, inflater: LayoutInflater, val view: View) :
        VerificationCodeView.InputCompleteListener {

        override fun onInputComplete() {
            // Completions with fewer or more than six characters are ignored.
            if (fragment.columnPasswordView.findViewById<VerificationCodeView>(R.id.vcv_input_pwd).inputContent.length == 6) {
                // The unlock depends on exact string equality with the column's password.
                fragment.applyUnlocked(column.password == fragment.columnPasswordView.findViewById<VerificationCodeView>(R.id.vcv_input_pwd).inputContent)
                fragment.updateColumnVisibility()
                if (fragment.unlocked) {
                    ToastHelper.success(fragment.columnPasswordView.context, R.string.password_right, Toast.LENGTH_SHORT).show()
                    // Moves focus forward from the root into the content that was just revealed.
                    view.requestFocus(View.FOCUS_FORWARD)
                } else {
                    ToastHelper.error(fragment.columnPasswordView.context, R.string.password_wrong, Toast.LENGTH_SHORT).show()
                    // Clears the entry and refocuses the code view so the user can retry right
                    // away.
                    fragment.columnPasswordView.findViewById<VerificationCodeView>(R.id.vcv_input_pwd).clearInputContent()
                    fragment.columnPasswordView.findViewById<VerificationCodeView>(R.id.vcv_input_pwd).requestFocus()
                }
            }

        }

    }

}
