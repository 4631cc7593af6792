/*
 * Polls the auth API's online check on the main thread every ten minutes once a local broadcast
 * asks for it and a resource flag allows it. The receiver calls checkLoginChange, which restarts a
 * self-reposting runnable whose every run calls checkLogin. Its error handler opens the same auth
 * route for two service error codes, differing only in the "what" extra. The paused flag is shared
 * by the polls and the navigation callbacks: once an auth page arrives, later runs skip the
 * request.
 */
package com.xyz.module.auth.ui

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.service.ServiceManager
import com.xyz.base.service.security.SvcException
import com.xyz.base.utils.Logger
import com.xyz.module.auth.R
import io.reactivex.disposables.CompositeDisposable

class AuthService : Service() {
    /**
     * Holds every online-check subscription so onDestroy can dispose requests still in flight.
     */
    private val disposables by lazy { CompositeDisposable() }
    private var paused: Boolean = false
    /**
     * Carries only the polling runnable, so clearing all of its callbacks stops polling.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private val receiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Logger.debug("Intent action >>> ${intent?.action}")
                when (intent?.action) {
                    "com.xyz.module.auth.START_CHECK_LOGIN_CHANGE" -> {
                        // When this resource is false the broadcast is only logged and no polling
                        // starts.
                        val enable =
                            resources.getBoolean(R.bool.enable_check_login_change)
                        Logger.info("Enable check login change >>> $enable")
                        if (enable) {
                            checkLoginChange()
                        }
                    }
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // 注册广播监听器
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver,
            IntentFilter().apply {
                addAction("com.xyz.module.auth.START_CHECK_LOGIN_CHANGE")
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // 销毁广播监听器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        // Without this the self-reposting runnable would keep polling after the service is
        // destroyed.
        mainHandler.removeCallbacksAndMessages(null)
        disposables.dispose()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Starting the service begins no checks; they start only on the broadcast, and the system
        // does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    private fun checkLoginChange() {
        Logger.info("Check login change.")
        // A new login resumes the checks that an auth page paused.
        paused = false
        // Clearing pending runnables first keeps repeated broadcasts from stacking several polling
        // loops.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.post(object : Runnable {
            override fun run() {
                checkLogin()
                // Reposts after 600,000 ms, so the first check runs at once and later ones every
                // ten minutes, even while paused.
                mainHandler.postDelayed(this, 60 * 1000 * 10L)
            }
        })
    }

    private fun checkLogin() {
        // This flag is set once an auth page arrives. From then on this class sends no new
        // request until a request already in flight or the next login clears it.
        if (paused) {
            Logger.warn("Now checking is pause, ignore check")
            return
        }
        // Success only logs; any error other than the two SvcException codes below is ignored, and
        // the next poll tries again.
        val subscribe = ServiceManager.createAuthApi().getOnline()
            .compose(RxHelper.defaultTransformer())
            .subscribe({
                Logger.info("Check login changed >>> OK")
            }, {
                if (it is SvcException) {
                    when (it.code) {
                        "E100607" -> {
                            Logger.error("Login change")
                            openAuthPageAlt()
                        }
                        "E200003" -> {
                            Logger.info("Check response tag fail")
                            openAuthPage()
                        }
                    }
                }
            })
        disposables.add(subscribe)
    }

    private fun openAuthPage() {
        // Cleared before navigating, so if the page never arrives polling goes on sending
        // requests.
        paused = false
        ARouter.getInstance().build("/auth/page/tv/empty").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).withInt(
            "what",
            2
        )
            .withTransition(0, 0)
            .navigation(this@AuthService, object : NavCallback() {
                override fun onArrival(postcard: Postcard?) {
                    // 打开了鉴权页面，暂停检测
                    paused = true
                }
            })
    }

    private fun openAuthPageAlt() {
        paused = false
        // Same route as openAuthPage; only the "what" extra differs, 1 here instead of 2.
        ARouter.getInstance().build("/auth/page/tv/empty").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).withInt(
            "what",
            1
        )
            .withTransition(0, 0)
            .navigation(this@AuthService, object : NavCallback() {
                override fun onArrival(postcard: Postcard?) {
                    // 打开了鉴权页面，暂停检测
                    paused = true
                }
            })
    }

}
