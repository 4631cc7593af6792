/*
 * Shows a full-size error panel over a container and hides the container's other children until
 * the panel is dismissed. Each show overload reduces an Activity or Window to its decor view. For
 * a Throwable, it first turns the error into headline text, so every path ends in the
 * ViewGroup-and-text overload. The layout is inflated once and reused. dismiss finds the container
 * through the layout's parent, so it must run on the same instance that showed it.
 */
package com.callara.vod.ui.widget

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import com.callara.vod.store.DeviceInfo
import com.callara.vodlib.R
import com.xyz.base.service.security.SvcException
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.helper.support.InspectionHelper
import com.xyz.module.support.view.XyzButton

class ErrorView(context: Context) {

    /**
     * message recognises this type and gives it the no-network wording.
     */
    class NoNetworkConnectionException : Exception()

    val focusable: View get() = ficRetry

    val isShown get() = view.isShown

    /**
     * Inflated on first use without a parent, so the same view can move between containers across
     * calls.
     */
    private val view by lazy { LayoutInflater.from(context).inflate(R.layout.layout_error2, null, false) }

    /**
     * Each read calls findViewById on the cached layout again; no child reference is stored.
     */
    private val ficRetry
        get() = view.findViewById<XyzButton>(R.id.fic_retry)
    private val tvDevices
        get() = view.findViewById<AppCompatTextView>(R.id.tv_device_info)
    private val tvGoTester
        get() = view.findViewById<XyzButton>(R.id.fic_tester)
    private val tvErr
        get() = view.findViewById<AppCompatTextView>(R.id.tv_err)
    private val tvErrMsg
        get() = view.findViewById<AppCompatTextView>(R.id.tv_err_msg)

    fun show(activity: Activity, throwable: Throwable, retry: (() -> Unit)? = null) =
        show(activity.window, throwable, retry)

    fun show(window: Window, throwable: Throwable, retry: (() -> Unit)? = null) =
        show(window.decorView as ViewGroup, throwable, retry)

    fun show(viewGroup: ViewGroup, throwable: Throwable, retry: (() -> Unit)? = null) {
        val context = viewGroup.context
        show(viewGroup, message(throwable, context), throwable, retry)
    }

    fun show(activity: Activity, errText: String, e: Throwable? = null, retry: (() -> Unit)? = null) =
        show(activity.window, errText, e, retry)

    fun show(window: Window, errText: String, e: Throwable? = null, retry: (() -> Unit)? = null) =
        show(window.decorView as ViewGroup, errText, e, retry)

    fun show(viewGroup: ViewGroup, errText: String, e: Throwable? = null, retry: (() -> Unit)? = null) {
        // Attaches only when the panel is not already a child of this container, and first
        // detaches it from any other parent, since a view may have just one parent.
        if (viewGroup.indexOfChild(view) == -1) {
            if (view.parent is ViewGroup) {
                (view.parent as ViewGroup).removeView(view)
            }
            viewGroup.addView(view, ViewGroup.LayoutParams(-1, -1))
            view.bringToFront()
        }
        // The siblings' earlier visibility is not recorded; dismiss later sets every sibling
        // VISIBLE.
        for (child in viewGroup.children) {
            child.visibility = if (child === view) View.VISIBLE else View.GONE
        }
        tvErr.text = errText
        // The detail line shows only for an exception with a non-blank message and is hidden
        // otherwise.
        if (e != null && !e.message.isNullOrBlank()) {
            tvErrMsg.visibility = View.VISIBLE
            tvErrMsg.text = e.message
        } else {
            tvErrMsg.visibility = View.GONE
        }
        if (retry != null) {
            ficRetry.visibility = View.VISIBLE
            // Focus moves to the retry button, so key navigation starts there.
            ficRetry.requestFocus()
            // The view is dismissed before the retry action runs, so a retry that fails at once
            // shows its error again.
            ficRetry.setOnClickListener {
                dismiss()
                retry()
            }
        } else {
            ficRetry.visibility = View.GONE
        }
        // The tester button shows only when the inspection app is present, and a failed launch
        // shows a toast.
        if (InspectionHelper.hasInspectionApp(viewGroup.context)) {
            tvGoTester.setOnClickListener {
                if (!InspectionHelper.openInspection(viewGroup.context)) {
                    ToastHelper.makeText(viewGroup.context, "Fail to open helper").show()
                }
            }
            tvGoTester.visibility = View.VISIBLE
        } else {
            tvGoTester.visibility = View.GONE
        }
        tvDevices.text = DeviceInfo.deviceSummary(viewGroup.context)
    }

    /**
     * For example, an SvcException with code 404 gives "[404] " followed by the loading-error
     * string; any other type gets the generic string.
     */
    private fun message(e: Throwable, context: Context): String {
        return if (e is SvcException) {
            "[${e.code}] ${context.getString(R.string.tips_loading_error)}"
        } else if (e is NoNetworkConnectionException) {
            "${context.getString(R.string.fail_reason_no_available_network)}, ${context.getString(R.string.fail_opt_check_network)}"
        } else {
            context.getString(R.string.error_occur)
        }
    }


    fun dismiss() {
        // Returns without change when the panel was never attached or has already been removed.
        val viewGroup = view.parent as ViewGroup? ?: return
        for (child in viewGroup.children) {
            child.visibility = if (child === view) View.GONE else View.VISIBLE
        }
        viewGroup.removeView(view)
    }
}
