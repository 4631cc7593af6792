/*
 * Routed screen that shows one blocking prompt chosen by the injected pageType: 0 auth expired, 1
 * account changed, 2 illegal network, 3 almost expired. Any other value finishes the activity at
 * once. The first three prompts get a styled footer of device and build details from
 * buildDialogMessage, and their only button ends the whole process. The almost-expired prompt uses
 * plain text, and its OK button just dismisses it and finishes.
 */
package com.xyz.module.auth.ui

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.app.device.DeviceInfo
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.base.utils.Logger
import com.xyz.module.auth.R
import com.xyz.module.support.dialog.MessageDialog
import com.xyz.module.support.dialog.MessageDialog.ButtonSpec
import java.util.Date

@Route(extras = -1, path = "/auth/page/tv/empty")
class BridgeActivity : AppCompatActivity() {
    /**
     * Filled from the route's "what" extra by ARouter.inject in onCreate; stays -1 if the extra is
     * absent, which leads to finish.
     */
    @Autowired(name = "what")
    @JvmField
    var pageType = -1

    /**
     * Applies three spans over the full length: 80% size, italic and accent color. An empty string
     * gets zero-length spans and adds nothing visible.
     */
    private fun applySpanStyle(s: CharSequence): CharSequence {
        val spannableString = SpannableString(s)
        spannableString.setSpan(RelativeSizeSpan(0.8f), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(StyleSpan(Typeface.ITALIC), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorAccent)), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * Below a blank line, appends one line each for the current date, version name(code), the
     * value from getMacAddress, the tail of the device id, the board key and the build version,
     * each styled by applySpanStyle.
     */
    private fun buildDialogMessage(base: CharSequence): CharSequence {
        val builder = SpannableStringBuilder()
        builder.append(base)
            .append("\n\n")
            .append(applySpanStyle(Date().toString()))
            .append("\n")
        val appUtils = AppUtils2
        val versionName = appUtils.getVersionName(this, packageName)
        val versionCode = appUtils.getVersionCode(this, packageName)
        builder.append(applySpanStyle("$versionName($versionCode)"))
            .append("\n")
        val deviceIdProvider = DeviceIdProvider
        builder.append(applySpanStyle(deviceIdProvider.getMacAddress()))
            .append("\n")
        val deviceId = deviceIdProvider.getDeviceId()
        // Keeps the last 12 characters. A 20-character id gives start 8 and end 20; an id shorter
        // than 12 gives start 0 and is shown whole.
        val start = (deviceId.length - 12).coerceAtLeast(0)
        val end = deviceId.length
        builder.append(applySpanStyle(deviceId.substring(start, end)))
            .append("\n")
            .append(applySpanStyle(DeviceInfo.deviceBoardKey))
            .append("\n")
            .append(applySpanStyle(DeviceInfo.buildVersionInfo))
        return builder
    }

    private fun showAlmostExpiredDialog() {
        val builder = MessageDialog.create(this)
        builder.setTitle(R.string.prompt)
        builder.setMessage(R.string.auth_almost_expired)
        builder.setCancelable(false)
        builder.addButton(object : ButtonSpec<Button>() {

            override fun getLabel(context: Context?): String {

                // Falls back to an empty label when no context is passed.
                return context?.getString(R.string.ok) ?: ""
            }

            override fun onClick(dialog: MessageDialog?, view: View?, clickable: ButtonSpec<*>?) {
                dialog?.dismiss()
                // The only button that closes this screen without ending the process.
                finish()
            }
        })
        builder.build().show()
    }

    private fun showAuthExpiredDialog() {
        val builder = MessageDialog.create(this)
        builder.setTitle(R.string.prompt)
        builder.setMessage(buildDialogMessage(getString(R.string.auth_expired)))
        builder.setCancelable(false)
        builder.addButton(AuthExpiredExitButton())
        builder.build().show()
    }

    private fun showIllegalNetworkDialog() {
        val builder = MessageDialog.create(this)
        builder.setTitle(R.string.prompt)
        builder.setMessage(buildDialogMessage(getString(R.string.illegal_network_and_change)))
        builder.setCancelable(false)
        builder.addButton(IllegalNetworkExitButton())
        builder.build().show()
    }

    private fun showAccountChangedDialog() {

        val builder = MessageDialog.create(this)
        builder.setTitle(R.string.prompt)
        builder.setMessage(buildDialogMessage(getString(R.string.account_login_changed)))
        builder.setCancelable(false)
        builder.addButton(AccountChangedExitButton())
        builder.build().show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Must run before pageType is read, or pageType still holds -1.
        ARouter.getInstance().inject(this)
        Logger.info("Show for >>> $pageType")
        when (pageType) {
            0 -> showAuthExpiredDialog()
            1 -> showAccountChangedDialog()
            2 -> showIllegalNetworkDialog()
            3 -> showAlmostExpiredDialog()
            else -> finish()
        }
    }

    /**
     * Does not call super, so the back key never finishes this activity; a dialog button is the
     * only way out.
     */
    override fun onBackPressed() {
    }

    /**
     * Exit buttons for the three blocking prompts. Each ends the whole process with status 0
     * instead of only finishing the activity.
     */
    private class AccountChangedExitButton : ButtonSpec<Button>() {

        override fun getLabel(context: Context?): String {

            return context?.getString(R.string.close) ?: ""
        }

        override fun onClick(dialog: MessageDialog?, view: View?, clickable: ButtonSpec<*>?) {

            System.exit(0)
        }
    }

    private class AuthExpiredExitButton : ButtonSpec<Button>() {

        override fun getLabel(context: Context?): String {
            return context?.getString(R.string.close) ?: ""
        }

        override fun onClick(dialog: MessageDialog?, view: View?, clickable: ButtonSpec<*>?) {
            System.exit(0)
        }
    }

    private class IllegalNetworkExitButton : ButtonSpec<Button>() {
        override fun getLabel(context: Context?): String {
            return context?.getString(R.string.close) ?: ""
        }

        override fun onClick(dialog: MessageDialog?, view: View?, clickable: ButtonSpec<*>?) {
            System.exit(0)
        }
    }
}
