package com.xyz.module.support.toast

import android.content.Context
import android.view.Gravity
import android.widget.Toast

/**
 * The app's one toast maker. Callers name it in several forms (a plain call, `instance`, `GLOBAL`, a kind such as
 * `error` or `success`); each form makes a [Toast] of the given text or string resource, centred when asked.
 */
object ToastHelper {

    @JvmField
    val instance = this

    @JvmField
    val GLOBAL = this

    /** Called once by the application; toasts need no set-up beyond the context each call passes. */
    fun init() = Unit

    /** [text] is a string resource id (Int) or any text. */
    @JvmStatic
    @JvmOverloads
    fun makeText(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT, center: Boolean = false): Toast {
        val message = if (text is Int) context.getString(text) else text.toString()
        return Toast.makeText(context.applicationContext ?: context, message, duration).apply {
            if (center) setGravity(Gravity.CENTER, 0, 0)
        }
    }

    fun makeToast(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT, center: Boolean = false) = makeText(context, text, duration, center)
    fun makeResText(context: Context, text: Int, duration: Int = Toast.LENGTH_SHORT, center: Boolean = false) = makeText(context, text, duration, center)
    fun makeTextRes(context: Context, text: Int, duration: Int = Toast.LENGTH_SHORT) = makeText(context, text, duration)
    fun makeErrorText(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT) = makeText(context, text, duration)
    fun createToast(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT) = makeText(context, text, duration)
    fun createDefaultToast(context: Context, text: Any) = makeText(context, text)
    fun showToast(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT) = makeText(context, text, duration)
    fun showTextToast(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT) = makeText(context, text, duration)
    fun showCustomToast(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT, center: Boolean = false) = makeText(context, text, duration, center)
    fun showSuccess(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT) = makeText(context, text, duration)
    fun showFailure(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT) = makeText(context, text, duration)
    fun normal(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT) = makeText(context, text, duration)
    fun message(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT) = makeText(context, text, duration)
    fun info(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT, center: Boolean = false) = makeText(context, text, duration, center)
    fun success(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT) = makeText(context, text, duration)
    fun warning(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT) = makeText(context, text, duration)
    fun error(context: Context, text: Any, duration: Int = Toast.LENGTH_SHORT) = makeText(context, text, duration)
}
