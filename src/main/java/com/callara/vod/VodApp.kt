/*
 * Application entry point whose onCreate registers crash reporting and initialises routing, the
 * crash-report library, the IP lookup and the shared VodAppState, then installs lifecycle
 * callbacks. Those callbacks keep a list of live activities and a count of started ones, and paint
 * a cached product background on new windows. They end the process with exitProcess(0) once the
 * list empties or the started count reaches zero. Memory warnings are passed on to Glide so it can
 * drop cached images.
 */
package com.callara.vod

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.callara.vod.contract.IMain
import com.callara.vod.player.ProxyStatsManager
import com.callara.vod.view.SharedRecycledViewPool
import com.tencent.bugly.crashreport.CrashReport
import com.xyz.base.app.ActivityLifecycleCallbacksAdapter
import com.xyz.base.app.crash.CrashReporterHub
import com.xyz.base.app.crash.ThrowableReporter
import com.xyz.base.app.device.DeviceInfo
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.service.ServiceManager
import com.xyz.base.utils.AppUtils
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.base.utils.Logger
import com.xyz.base.utils.cache.CacheManager
import com.xyz.module.auth.AuthManager
import com.xyz.module.support.NoUserOptTimer
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.support.upgrade.SimpleTvInstallationPromptActivity
import com.xyz.module.support.upgrade.TvUpgradePromptActivity
import com.xyz.module.support.upgrade.UpgradeManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlin.system.exitProcess

open class VodApp : MultiDexApplication() {

    /**
     * Holds activities that have been created and not yet destroyed; it is touched only from
     * lifecycle callbacks, which Android delivers on the main thread.
     */
    private val activities: MutableList<Activity> by lazy { ArrayList<Activity>() }

    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()

        Logger.setDebugEnabled(false)

        // Added before the init calls below; initIpInfo's failure path reports through
        // CrashReporterHub, and this reporter forwards such reports to the crash-report library.
        CrashReporterHub.addReporter(BuglyExceptionHandler())
        CacheManager.init(this)

        initArouter()
        initBugly()
        initHomeKeyReceiver()
        initIpInfo()
        initSupportModule()

        // Must run before any VodAppState getter is used, since those getters read its lateinit
        // resources and context.
        VodAppState.initialize(this)
        AuthManager.init(this, null)

        UpgradeManager.init(this)

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
            private var backgroundDrawable: Drawable? = null

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // The upgrade prompt activities are tracked too; the check below only makes them
                // skip the background step.
                activities += activity

                if (activity is TvUpgradePromptActivity || activity is SimpleTvInstallationPromptActivity) {
                    return
                }

                val key = getSharedPreferences("config", Context.MODE_PRIVATE)
                        .getString("product_bg_key", "")!!
                try {
                    // The bitmap is looked up only until a drawable is found; that drawable is
                    // then reused for every later activity.
                    if (backgroundDrawable == null) {
                        backgroundDrawable = CacheManager
                                .getInstance("vod")
                                .get<Bitmap>(key) ?.let { BitmapDrawable(resources, it) }
                    }
                    // If no bitmap is cached under the stored key, the key is cleared so later
                    // activities stop looking it up.
                    backgroundDrawable ?.let {
                        activity.window.setBackgroundDrawable(it)
                    } ?: getSharedPreferences("config", Context.MODE_PRIVATE)
                            .edit().putString("product_bg_key", "").apply()
                } catch (e: Throwable) {}
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (activity is IMain.IView) {
                    SharedRecycledViewPool.instance.clear()
                }

                activities.remove(activity)
                // When the last tracked activity is destroyed, proxy stats are released and the
                // voice service is rebound before the process exits.
                if (activities.isEmpty()) {
                    ProxyStatsManager.release(this@VodApp)
                    VodAppState.restartVoice()
                    exitProcess(0)
                }
            }

            override fun onActivityStarted(activity: Activity) {
                super.onActivityStarted(activity)
                startedCount++
            }

            override fun onActivityStopped(activity: Activity) {
                super.onActivityStopped(activity)
                // Android starts the next activity before stopping the previous one, so in-app
                // navigation keeps the count positive. For example, A started gives 1, B started
                // gives 2, A stopped gives 1, and only B stopped reaches 0 and exits.
                if (--startedCount <= 0) {
                    ProxyStatsManager.release(this@VodApp)
                    exitProcess(0)
                }
            }

            // Declared after its use, but it is initialised when the callback object is built,
            // before any callback can run.
            private var startedCount = 0
        })

        NoUserOptTimer.start(this)
    }

    @SuppressLint("CheckResult")
    private fun initIpInfo() {
        // Sets a global RxJava handler for errors that cannot reach a subscriber, so they are
        // printed instead of being passed to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { it.printStackTrace() }
        // The IP lookup runs on the io scheduler. On success the result is stored in
        // VodAppState.ipInfo and its location fields are attached to crash reports.
        ServiceManager.createIpApi().getIpInfo()
                .compose(RxHelper.schedulerTransform(Schedulers.io(), Schedulers.io()))
                .subscribe({
                    VodAppState.ipInfo = it
                    CrashReport.putUserData(applicationContext, "country", VodAppState.ipInfo ?.country)
                    CrashReport.putUserData(applicationContext, "region", VodAppState.ipInfo ?.region)
                    CrashReport.putUserData(applicationContext, "city", VodAppState.ipInfo ?.city)
                    CrashReport.putUserData(applicationContext, "ip", VodAppState.ipInfo ?.query)
                    CrashReport.putUserData(applicationContext, "address", VodAppState.ipInfo ?.`as`)
                }, {
                    CrashReporterHub.report(it)
                })
    }

    private fun initSupportModule() {
        ToastHelper.init()
    }

    private fun initArouter() {
        ARouter.init(this)
    }

    private fun initBugly() {
        CrashReport.setIsDevelopmentDevice(this, false)
        // The reported package name comes from manifest meta-data and falls back to the real
        // package name when the entry is absent or empty.
        var packageName = AppUtils.getMetaDataString(this, "BUGLY_PACKAGE_NAME", getPackageName())
        if (packageName.isEmpty()) {
            packageName = getPackageName()
        }
        val buglyAppId = AppUtils.getMetaDataString(this, "BUGLY_APP_ID", "")

        // The build fingerprint is used as the channel, and device identifiers and version details
        // are attached as user data.
        CrashReport.setAppChannel(this, DeviceInfo.buildFingerprint)
        CrashReport.putUserData(this, "mac", DeviceIdProvider.getMacAddress())
        CrashReport.putUserData(this, "sn", DeviceIdProvider.getDeviceId(this))
        CrashReport.putUserData(this, "versionName", AppUtils2.getVersionName(this, getPackageName()))
        CrashReport.putUserData(this, "versionCode", AppUtils2.getVersionCode(this, getPackageName()).toString())
        val ret = CrashReport.UserStrategy(this)
        ret.appPackageName = if (packageName.isNotEmpty()) packageName else getPackageName()
        CrashReport.initCrashReport(this.applicationContext, buglyAppId, true, ret)
        Logger.i("Init Bugly >>> $buglyAppId, $packageName")
    }

    private fun initHomeKeyReceiver() {
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Logger.d("initHomeKeyReceiver")
            }
        }, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    /**
     * 使用Glide最好的方式除了设置一个内存缓存的大小之外，
     * 我们还可以在资源内存不够用的情况下清空所有的缓存。
     * 实现这一功能的方式是重写onLowMemory()方法
     */
    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }

    /**
     * 另外Glide还额外提供了一个onTrimMemory()方法，
     * 用来对不同程度的内存警告做出不同的响应策略。
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Glide.get(this).trimMemory(level)
    }

    /**
     * Bridges CrashReporterHub to the crash-report library by posting each reported throwable as a
     * caught exception.
     */
    class BuglyExceptionHandler: ThrowableReporter {
        override fun report(t: Throwable) {
            CrashReport.postCatchedException(t)
        }

    }
}
