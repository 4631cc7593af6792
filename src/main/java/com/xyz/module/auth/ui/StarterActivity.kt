/*
 * Acts as the entry screen of the auth flow. On creation it collects the app's declared
 * permissions that pass the protection filters and requests them through RxPermissions. Depending
 * on the answers, it continues, offers a retry, or points the user to system settings. Once every
 * permission is granted, routeToNextScreen either restores a stored login result after checking it
 * or falls back to the login or password page. Both navigation helpers run at once only when this
 * activity is current; otherwise they park the navigation in pendingAction, which onResume
 * consumes once.
 */
package com.xyz.module.auth.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import auth.client.login.flow.LoginFlow
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.aaaservice.bean.AuthResult
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xyz.base.app.rx.RxHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import com.xyz.base.utils.AppUtils
import com.xyz.base.utils.Logger
import com.xyz.base.utils.NetworkUtils
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.R
import com.xyz.module.auth.contract.OpenAuthContract
import com.xyz.module.auth.contract.PasswordContract
import com.xyz.module.auth.model.AuthState
import com.xyz.module.support.dialog.MessageDialog

@Route(path = "/auth/page/starter", extras = -1)
class StarterActivity : Activity() {
    /**
     * Navigation waiting for this activity to come to the front. Only one action is held at a
     * time, so a later assignment replaces an earlier one.
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * The retry button of the rationale dialog calls this again, so each attempt rebuilds the
     * permission list and the request from scratch.
     */
    @SuppressLint("CheckResult")
    private fun checkRequestedPermissions() {
        // The package info is read while the chain is assembled, not on subscription, so
        // exceptions from it reach the try in onCreate.
        Flowable.fromIterable(
            packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_PERMISSIONS
            ).requestedPermissions.asList()
        )
            .filter { name ->
                val permission = kotlin.runCatching { packageManager.getPermissionInfo(name, PackageManager.GET_META_DATA) }.getOrNull()
                // runCatching turns names the package manager cannot resolve into null, and this
                // filter drops them instead of ending the stream with an error.
                permission != null && (isNormalProtection(permission) || hasFlaggedProtection(permission))
            }
            .toList()
            .toFlowable()
            .compose(RxHelper.schedulerTransform(null, AndroidSchedulers.mainThread()))
            .flatMap { names ->
                RxPermissions(this)
                    .requestEach(*names.toTypedArray())
                    .toFlowable(BackpressureStrategy.BUFFER)
            }
            .toList()
            .subscribe { result ->
                val granteds = result.count { it.granted }
                // unAsks counts denials where the rationale may still be shown, so the system
                // prompt can appear again. denied counts permissions that are neither granted nor
                // eligible for a rationale.
                val unAsks = result.count { it.shouldShowRequestPermissionRationale }
                val denied = result.count { !it.shouldShowRequestPermissionRationale && !it.granted }
                when {
                    // Branches are tried in order. With 3 results, 2 granted and 1 re-askable, the
                    // retry dialog appears. A re-askable denial wins over permanent ones, and the
                    // settings dialog shows only when none is re-askable.
                    granteds == result.size -> routeToNextScreen()
                    unAsks > 0 -> MessageDialog.create(this).run {
                        addButton(object : MessageDialog.ButtonSpec<Button>() {
                            override fun getLabel(context: Context?) =
                                getString(R.string.allow)

                            override fun onClick(
                                dialog: MessageDialog?,
                                view: View?,
                                clickable: MessageDialog.ButtonSpec<*>?
                            ) {
                                // Restarts the full check so the system prompt is shown again for
                                // the permissions still missing.
                                checkRequestedPermissions()
                                dialog?.dismiss()
                            }

                        })
                        addButton(object : MessageDialog.ButtonSpec<Button>() {
                            override fun getLabel(context: Context?) =
                                getString(R.string.close)


                            override fun onClick(
                                dialog: MessageDialog?,
                                view: View?,
                                clickable: MessageDialog.ButtonSpec<*>?
                            ) {
                                finish()
                                dialog?.dismiss()
                            }
                        })
                        setMessage(getString(R.string.need_permission))
                        setTitle(getString(R.string.prompt))
                        // The dialog cannot be dismissed by cancelling, so the user must pick
                        // allow or close.
                        setCancelable(false)
                        build().show()
                    }
                    denied > 0 -> MessageDialog.create(this)
                        .apply {
                            // The message walks the user through the system settings page, because
                            // the prompt can no longer be shown from the app.
                            setMessage(
                                getString(R.string.need_permission) + "\n\n" +
                                        "${getString(R.string.press)} \"${getString(R.string.setup_permission)}\"\n▼\n" +
                                        "${getString(R.string.press)} \"${getString(R.string.permissions)}\"\n▼\n" +
                                        getString(R.string.allow_all_permissions)
                            )
                        }
                        .run {
                            setTitle(getString(R.string.permission_prompt))
                            setCancelable(true)
                            addButton(object : MessageDialog.ButtonSpec<Button>() {
                                override fun getLabel(context: Context) =
                                    context.getString(R.string.setup_permission)

                                override fun onClick(
                                    dialog: MessageDialog,
                                    view: View,
                                    clickable: MessageDialog.ButtonSpec<*>
                                ) {
                                    // The starter finishes after opening settings, so the
                                    // permission check does not rerun when the user returns from
                                    // there.
                                    AppUtils.openAppSettings(this@StarterActivity)
                                    dialog.dismiss()
                                    finish()
                                }

                            })
                            addButton(object : MessageDialog.ButtonSpec<Button>() {
                                override fun getLabel(context: Context?) = getString(R.string.close)

                                override fun onClick(
                                    dialog: MessageDialog?,
                                    view: View?,
                                    clickable: MessageDialog.ButtonSpec<*>?
                                ) {
                                    finish()
                                    dialog?.dismiss()
                                }
                            })
                            setCancelable(false)
                            build()
                        }.show()
                }
            }
    }

    /**
     * Every path without a verified stored result ends in launchFallbackPage. That covers no
     * network, isLoginRequired returning false, no stored result, a failed conversion, a state
     * other than OK, and any exception.
     */
    private fun routeToNextScreen() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val loginFlow = LoginFlow.instance
            if (loginFlow.isLoginRequired(this)) {
                loginFlow.runWhenReady {
                    val authManager = AuthManager
                    // The stored result is looked up for AuthManager.firstProduct only once
                    // LoginFlow runs this callback.
                    val authResult = loginFlow.loadResult(authManager.firstProduct)
                    if (authResult == null) launchFallbackPage()
                    else {
                        Logger.log("Start LoginNextActivity sync with $authResult")
                        // The !! throws when conversion gives null; the outer runCatching rethrows
                        // that through getOrThrow, so onFailure catches both that and errors from
                        // checkState.
                        runCatching {
                            authResult.toSupportLibLoginResult()!!
                        }.runCatching {
                            val state = authManager.checkState(getOrThrow())
                            when (state) {
                                AuthState.OK -> {
                                    // The converted result is written to AuthManager.loginResult
                                    // before the main page is launched. StbLoginActivity reads the
                                    // same field when it navigates.
                                    authManager.loginResult = getOrThrow()
                                    launchLoginResultPage(authResult)
                                }
                                else -> {
                                    launchFallbackPage()
                                }
                            }
                        }.onFailure {
                            launchFallbackPage()
                        }
                    }
                }
            } else launchFallbackPage()
        } else {
            launchFallbackPage()
        }
    }

    /**
     * On API 28 and later this compares the protection property. Earlier versions mask
     * protectionLevel with PROTECTION_MASK_BASE to strip flag bits first. Both return true only
     * for a dangerous base protection.
     */
    private fun isNormalProtection(info: PermissionInfo): Boolean = when (Build.VERSION.SDK_INT) {
        in Build.VERSION_CODES.P..Int.MAX_VALUE -> info.protection == PermissionInfo.PROTECTION_DANGEROUS
        else -> info.protectionLevel and PermissionInfo.PROTECTION_MASK_BASE == PermissionInfo.PROTECTION_DANGEROUS
    }

    /**
     * On API 28 and later this tests bit 0x2000 of protectionFlags. Before that it repeats the
     * dangerous check, so on older devices only dangerous permissions pass the filter.
     */
    private fun hasFlaggedProtection(info: PermissionInfo): Boolean = when (Build.VERSION.SDK_INT) {
        in Build.VERSION_CODES.P..Int.MAX_VALUE -> info.protectionFlags and 0x2000 != 0
        else -> info.protectionLevel and PermissionInfo.PROTECTION_MASK_BASE == PermissionInfo.PROTECTION_DANGEROUS
    }

    private fun launchFallbackPage() {
        // appPassword is read when the action runs, not when it is created, so a deferred action
        // uses the value current at onResume. The launch extras are forwarded to either page.
        val action: () -> Unit = {
            if (AuthManager.appPassword.isBlank()) {
                OpenAuthContract.NAVIGATOR.openLoginPage(this, intent.extras)
            } else PasswordContract.NAVIGATOR.openPasswordPage(this, intent.extras)
        }
        if (AppUtils.isCurrentActivity(this)) action()
        else pendingAction = action
    }

    private fun launchLoginResultPage(result: AuthResult) {
        // The result is converted again when the action runs, instead of reusing the value
        // converted during routing.
        val action: () -> Unit = {
            ARouter.getInstance()
                .build(AuthManager.mainPagePath)
                .withSerializable("loginResult", result.toSupportLibLoginResult()!!)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .apply {
                    // The launch extras are merged after loginResult has been put. A launch extra
                    // with the key "loginResult" would therefore overwrite it.
                    intent.extras?.let { launchExtras -> getExtras().putAll(launchExtras) }
                }
                .navigation()
        }
        if (AppUtils.isCurrentActivity(this)) action()
        else pendingAction = action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            checkRequestedPermissions()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing the field before invoking means a repeated onResume cannot run the same
        // navigation twice. An action that parks a new one also keeps it for the next resume.
        val action = pendingAction
        pendingAction = null
        action?.invoke()
    }
}
