/*
 * Gates login on runtime permissions. On view setup it reads the package's requested permissions,
 * keeps those whose PermissionInfo marks them dangerous, and requests them through RxPermissions.
 * The presenter's login runs only when every result is granted; otherwise a retry dialog or an
 * app-settings dialog appears. The showLoading and openAuthPage callbacks wait two seconds, then
 * start their screen at once if this activity is current or park it in the shared pendingAction
 * slot, which onResume runs and clears. Permission subscriptions collect in one
 * CompositeDisposable that onDestroy disposes.
 */
package com.xyz.module.auth.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PermissionInfo
import android.os.Build
import android.view.View
import android.widget.Button
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.utils.AppUtils
import com.xyz.base.utils.Logger
import com.xyz.module.auth.R
import com.xyz.module.auth.contract.NavigationContract
import com.xyz.module.auth.contract.OpenAuthContract
import com.xyz.module.auth.contract.ResultContract
import com.xyz.module.support.dialog.MessageDialog
import com.xyz.module.support.dialog.MessageDialog.ButtonSpec
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

abstract class BaseLoginActivity<PRESENTER : ResultContract>(layoutId: Int) : BaseActivity<PRESENTER>(layoutId), OpenAuthContract {
    /**
     * Holds at most one deferred navigation, so a later showLoading or openAuthPage that also
     * defers replaces one still waiting.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * Collects every permission subscription, including a new one for each retry from the Allow
     * button.
     */
    private val disposables = CompositeDisposable()

    override fun showLoading() {
        // Runs now if this activity is in front, otherwise on the next onResume
        window.decorView.postDelayed({
            val action: () -> Unit = {
                startActivity(Intent(this, BannedActivity::class.java))
            }
            // The check happens when the delayed block runs, two seconds after showLoading, not at
            // the moment of the call.
            if (AppUtils.isCurrentActivity(this)) {
                action.invoke()
            } else {
                pendingAction = action
            }
        }, 2000L)
    }

    /**
     * Final, so subclasses keep this order: back-press exit setting, app info load, then the
     * permission check that can end in login.
     */
    final override fun initViews() {
        setDoubleBackExit(true)
        presenter.loadAppInfo()
        checkRequestedPermissions()
    }

    private fun checkRequestedPermissions() {
        val requestedPermissions = packageManager.getPackageInfo(packageName, 4096).requestedPermissions
        val disposable = Flowable.fromIterable(requestedPermissions.asList())
            .filter { perm ->
                val dangerous = runCatching { packageManager.getPermissionInfo(perm, 0b10000000) }.getOrNull()
                Logger.debug("$perm   permissionInfo?.protectionLevel is ${dangerous?.protectionLevel} ")
                // An unknown permission makes runCatching yield null and is dropped; the rest pass
                // if either helper reports them dangerous.
                dangerous != null && (isDangerousPermission(dangerous) || hasDangerousFlag(dangerous))
            }
            .toList()
            .toFlowable()
            .compose(RxHelper.defaultTransformer())
            .flatMap { permissions ->
                RxPermissions(this).requestEach(*permissions.toTypedArray()).toFlowable(BackpressureStrategy.BUFFER)
            }
            .toList()
            .subscribe({ list ->
                val grantedCount = list.count { it.granted }
                val rationaleCount = list.count { it.shouldShowRequestPermissionRationale }
                // Granted results are excluded, so this counts refused results for which no
                // rationale should be shown.
                val deniedForeverCount = list.count { !it.shouldShowRequestPermissionRationale && !it.granted }
                // Branches are tried in order, so rationale wins. With results granted, rationale
                // and denied-forever, the counts are 1, 1 and 1, and the retry dialog appears. An
                // empty list gives 0 == 0 and goes straight to login.
                if (grantedCount == list.size) {
                    presenter.login()
                } else if (rationaleCount > 0) {
                    val builder = MessageDialog.create(this)
                    builder.addButton(object : ButtonSpec<Button>() {
                        override fun getLabel(context: Context?): String {
                            return getString(R.string.allow)
                        }

                        override fun onClick(dialog: MessageDialog?, view: View?, clickable: ButtonSpec<*>?) {
                            // Runs the whole check again, which adds another subscription to
                            // disposables.
                            checkRequestedPermissions()
                            dialog?.dismiss()
                        }
                    })
                    builder.addButton(object : ButtonSpec<Button>() {
                        override fun getLabel(context: Context?): String {
                            return getString(R.string.close)
                        }

                        override fun onClick(dialog: MessageDialog?, view: View?, clickable: ButtonSpec<*>?) {
                            finish()
                            dialog?.dismiss()
                        }
                    })
                    builder.setMessage(getString(R.string.need_permission))
                    builder.setTitle(getString(R.string.prompt))
                    // Without cancel, the user must choose Allow or Close.
                    builder.setCancelable(false)
                    builder.build().show()
                } else if (deniedForeverCount > 0) {
                    val builder = MessageDialog.create(this)
                    // Spells out the steps through the settings screen, joined by arrow lines.
                    builder.setMessage(
                        getString(R.string.need_permission) + "\n\n" +
                            getString(R.string.press) + " \"" + getString(R.string.setup_permission) + "\"\n\u25bc\n" +
                            getString(R.string.press) + " \"" + getString(R.string.permissions) + "\"\n\u25bc\n" +
                            getString(R.string.allow_all_permissions)
                    )
                    builder.setTitle(getString(R.string.permission_prompt))
                    builder.setCancelable(true)
                    builder.addButton(object : ButtonSpec<Button>() {
                        override fun getLabel(context: Context): String {
                            return context.getString(R.string.setup_permission)
                        }

                        override fun onClick(dialog: MessageDialog, view: View, clickable: ButtonSpec<*>) {
                            AppUtils.openAppSettings(this@BaseLoginActivity)
                            dialog.dismiss()
                            finish()
                        }
                    })
                    builder.addButton(object : ButtonSpec<Button>() {
                        override fun getLabel(context: Context?): String {
                            return getString(R.string.close)
                        }

                        override fun onClick(dialog: MessageDialog?, view: View?, clickable: ButtonSpec<*>?) {
                            finish()
                            dialog?.dismiss()
                        }
                    })
                    builder.setCancelable(false)
                    builder.build().show()
                }
            }, StackTraceLogger)
        disposables.add(disposable)
    }

    private fun isDangerousPermission(dangerous: PermissionInfo): Boolean {
        return when {
            // From API P the base level comes from protection; earlier versions mask
            // protectionLevel with PROTECTION_MASK_BASE to get the same value.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> dangerous.protection == PermissionInfo.PROTECTION_DANGEROUS
            else                                           -> dangerous.protectionLevel and PermissionInfo.PROTECTION_MASK_BASE == PermissionInfo.PROTECTION_DANGEROUS
        }
    }

    private fun hasDangerousFlag(dangerous: PermissionInfo): Boolean {
        return when {
            // On API P and above this tests one bit of protectionFlags; below P it repeats the
            // base-level test of isDangerousPermission.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> dangerous.protectionFlags and 0x2000 != 0
            else                                           -> dangerous.protectionLevel and PermissionInfo.PROTECTION_MASK_BASE == PermissionInfo.PROTECTION_DANGEROUS
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending permission request from delivering results to this destroyed
        // activity.
        disposables.dispose()
    }

    override fun onResume() {
        super.onResume()
        // The action is cleared before running, so it runs only on this resume.
        val action = pendingAction
        pendingAction = null
        action?.invoke()
    }

    override fun openAuthPage(reason: String?) {
        // Same delay-then-run-or-defer pattern as showLoading on the same slot, so whichever call
        // defers last is the one onResume runs.
        window.decorView.postDelayed({
            val action: () -> Unit = {
                NavigationContract.navigateToStb(this, reason)
            }
            if (AppUtils.isCurrentActivity(this)) {
                action.invoke()
            } else {
                pendingAction = action
            }
        }, 2000L)
    }

    /**
     * Error handler for the permission chain; errors are only printed, so a failure leaves the
     * screen with neither login nor a dialog.
     */
    private object StackTraceLogger : Consumer<Throwable> {

        override fun accept(t: Throwable) {

            t.printStackTrace()
        }
    }
}
