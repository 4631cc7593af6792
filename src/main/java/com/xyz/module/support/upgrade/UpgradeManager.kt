/*
 * Connects to UpgradeService, asks it to check for and download upgrades, and turns its callbacks
 * into status events, caller callbacks, installs or prompt screens. init must run first: it stores
 * the application, binds the service and rebinds it after a disconnect, reads the auto-download
 * and auto-install resource flags, and starts a check when a launcher activity is created and
 * three permissions are granted. startUpgradeCheck and startDownload store their request as a
 * pending action and try it at once. While no binder is connected the attempt does nothing, and
 * onServiceConnected replays and clears the pending actions.
 */
package com.xyz.module.support.upgrade

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.utils.AppUtils
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.Logger
import com.xyz.module.support.R
import java.io.File
import java.util.concurrent.TimeUnit
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import com.tbruyelle.rxpermissions2.RxPermissions

object UpgradeManager : ServiceConnection {

    /**
     * Stays null until the first onServiceConnected, so every service call goes through a safe
     * call and is skipped before then.
     */
    private var binder: UpgradeService.UpgradeBinder? = null
    /**
     * Set by init to the bind call, so a disconnect triggers a fresh bind.
     */
    private var onDisconnectCallback: (() -> Unit)? = null

    /**
     * Set only in init; the install and APK-inspection paths below throw if they run before init.
     */
    private lateinit var application: Application

    fun startUpgradeCheck(callback: ((Upgrade) -> Unit)? = null) {
        // One-shot: onNewVersion passes the first result here and then clears it, so later results
        // take the default path.
        upgradeCallback = callback
        // Kept until the next onServiceConnected, which replays and clears it when the binder was
        // not ready at call time.
        onConnectCallback = { binder?.checkUpgrade(callbackServiceLazy) }
        onConnectCallback?.invoke()
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // The cast assumes the service returns its UpgradeBinder; a null or different binder
        // throws here.
        this.binder = binder as UpgradeService.UpgradeBinder
        // The pending check runs before the pending download, and each is cleared so it runs only
        // once per connection.
        onConnectCallback?.invoke()
        onConnectCallback = null
        downloadAction?.invoke()
        downloadAction = null
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Rebinds through the lambda set in init; before init this is null and nothing happens.
        onDisconnectCallback?.invoke()

    }

    /**
     * 升级状态
     */
    enum class UpgradeStatus {
        /**
         * 发现新版本
         */
        NewVersionReceive,
        /**
         * 下载完成
         */
        DownloadCompleted,
        /**
         * 不是新版本
         */
        NotNewVersion,
        /**
         * 系统没有安装
         */
        NotAppOnService
    }

    /**
     * 状态监听
     */
    var statusListener: StatusListener? = null

    /**
     * 对外接口
     */
    interface StatusListener {

        /**
         * 通过更状态
         * @param status [UpgradeStatus] 更新状态
         */
        fun onStatus(status: UpgradeStatus)
    }

    /**
     * A single lazily built callback object serves both checks and downloads, so it reads the
     * manager's current fields when each callback arrives.
     */
    private val callbackServiceLazy by lazy {
        object : UpgradeService.UpgradeCallback() {

            override fun onNotNewVersion() {
                statusListener?.onStatus(UpgradeStatus.NotNewVersion)
            }

            override fun onNotAppOnService() {
                statusListener?.onStatus(UpgradeStatus.NotAppOnService)
            }

            override fun onDownloadCompleted(file: File) {
                statusListener?.onStatus(UpgradeStatus.DownloadCompleted)
                // A caller's file callback takes a finished download once. Otherwise auto-install
                // wins, then the full prompt when auto-download is on and an upgrade is known, then
                // the simple install prompt.
                if (fileCallback != null) {
                    fileCallback?.invoke(file)
                    fileCallback = null
                } else {
                    if (computeAutoInstall()) {
                        AppUtils2.installApk(application, file, false)
                    } else {
                        if (computeAutoDownload() && upgrade != null) {
                            TvUpgradePromptActivity.launch(upgrade!!, file, promptIconRes)
                        }else {
                            // When no upgrade is known, for example after a direct startDownload
                            // call, the prompt is treated as not forced.
                            SimpleTvInstallationPromptActivity.launch(file, upgrade?.isForce ?: false, installIconRes)
                        }
                    }
                }
            }

            override fun onNewVersion(upgrade: Upgrade) {
                statusListener?.onStatus(UpgradeStatus.NewVersionReceive)
                // Stored so computeAutoDownload, computeAutoInstall and the download-completion
                // path see this upgrade's flags.
                this@UpgradeManager.upgrade = upgrade
                if (upgradeCallback != null) {
                    upgradeCallback?.invoke(upgrade)
                    upgradeCallback = null
                } else {
                    if (computeAutoDownload()) {
                        // Supplying a file callback routes the finished download to this block
                        // instead of the default branch in onDownloadCompleted.
                        startDownload(upgrade.url, upgrade.md5) { file ->
                            val apkPackageName = AppUtils2.getApkPackageName(application, file.absolutePath)
                            val apkVersionCode = AppUtils2.getApkVersionCode(application, file.absolutePath)
                            val packageName = application.packageName
                            val versionCode = AppUtils2.getVersionCode(application, application.packageName)
                            Logger.info("Apk and App >>> $apkPackageName[$apkVersionCode], $packageName[$versionCode]")
                            // Accepts only an APK with the same package and a strictly higher
                            // version code. For example, installed 10 and APK 10 fails, so the
                            // file is deleted.
                            if (apkPackageName == packageName && apkVersionCode > versionCode) {
                                if (computeAutoInstall()) {
                                    AppUtils2.installApk(application, file, false)
                                } else {
                                    Logger.debug(" TvUpgradePromptActivity.open $promptIconRes")
                                    TvUpgradePromptActivity.launch(this@UpgradeManager.upgrade!!, file, promptIconRes)
                                }
                            } else {
                                Logger.info("APK File($file) is not compatible and delete(${file.delete()})")
                            }
                        }
                    }else {
                        Logger.debug("no autodownload")
                        TvUpgradePromptActivity.launchPath(upgrade, "", promptIconRes)
                    }
                }
            }

        }
    }

    private var onConnectCallback: (() -> Unit)? = null

    private var fileCallback: ((File) -> Unit)? = null
    private var upgradeCallback: ((Upgrade) -> Unit)? = null

    fun startDownload(url: String, md5: String? = null, callback: ((File) -> Unit)? = null) {
        // Each call replaces the previous file callback, so a second call before completion drops
        // the first caller's callback.
        fileCallback = callback
        downloadAction = { binder?.download(url, md5, callbackServiceLazy) }
        downloadAction?.invoke()
    }

    private var promptIconRes: Int? = null
    private var installIconRes: Int? = null

    private var upgrade: Upgrade? = null
    private var downloadAction: (() -> Unit)? = null


    private var autoDownloadEnabled: Boolean = false
    private var autoInstallEnabled: Boolean = false

    /**
     * Either the upgrade's own flag or the resource flag turns this on. With no upgrade known and
     * the resource flag false, the result is false.
     */
    private fun computeAutoDownload() =
            (upgrade?.isAutoDownload ?: false) || autoDownloadEnabled

    private fun computeAutoInstall() =
            (upgrade?.isAutoInstall ?: false) || autoInstallEnabled

    fun init(application: Application) {
        this.application = application
        com.liulishuo.okdownload.core.Util.setLogger(DownloadLogger())
        // BIND_AUTO_CREATE creates the service if it is not running. The same lambda is reused for
        // rebinding after a disconnect.
        onDisconnectCallback = { application.bindService(Intent(application, UpgradeService::class.java), this, Context.BIND_AUTO_CREATE) }
        onDisconnectCallback?.invoke()
        application.resources.let {
            autoDownloadEnabled = it.getBoolean(R.bool.automatic_download)
            autoInstallEnabled = it.getBoolean(R.bool.automatic_installation)
            val cancelable = it.getBoolean(R.bool.cancelable)
            val clickoutsideCancelable = it.getBoolean(R.bool.clickoutside_cancelable)
        }
        application.registerActivityLifecycleCallbacks(object : com.xyz.base.app.ActivityLifecycleCallbacksAdapter() {
            @SuppressLint("CheckResult")
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Only activities started as launcher entries trigger the permission request and
                // check; other activities are ignored.
                if (activity.intent.action == Intent.ACTION_MAIN &&
                        activity.intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    // Waits 100 ms after creation before asking for the permissions.
                    Flowable.just(1)
                            .delay(100, TimeUnit.MILLISECONDS)
                            .compose(RxHelper.defaultTransformer())
                            .flatMap {
                                RxPermissions(activity)
                                        .requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission
                                                        .READ_PHONE_STATE)
                                        .toFlowable(BackpressureStrategy.BUFFER)
                            }
                            .toList()
                            .subscribe({
                                // Checks the actual grant state instead of the emitted results;
                                // the upgrade check starts only when all three permissions are
                                // held.
                                if (AppUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        && AppUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        && AppUtils.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                                    startUpgradeCheck()
                                }
                            }, {
                                // Errors are only printed, and no upgrade check starts in that
                                // case.
                                it.printStackTrace()
                            })
                }
            }
        })

    }

    /**
     * Forwards download-library logs to Logger: debug and info go out as verbose, warnings and
     * errors as warn.
     */
    class DownloadLogger : com.liulishuo.okdownload.core.Util.Logger {
        override fun d(tag: String, msg: String) {
            Logger.verbose("tag:$tag msg:$msg ")
        }

        override fun i(tag: String, msg: String) = d(tag, msg)

        override fun w(tag: String, msg: String) {
            Logger.warn("tag:$tag msg:$msg ")
        }

        /**
         * The exception, or null, is appended to the message text because the warn path takes no
         * exception argument.
         */
        override fun e(tag: String, msg: String, e: Exception?) = w(tag, "$msg $e")
    }
}
