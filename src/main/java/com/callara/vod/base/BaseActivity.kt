/*
 * Base screen for the app's MVP activities. It handles full-screen setup, the login check, layout
 * choice and saving and restoring the auth session. It also adds a loading dialog that blocks
 * input, an error view, key throttling and an optional double-press exit. When a saved session is
 * restored, the activity either restarts the app or reopens the main page and closes itself.
 * Glide's memory cache is cleared at start, stop and destroy.
 */
package com.callara.vod.base

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.callara.vod.contract.IMain
import com.callara.vod.store.AsyncLayoutInflater
import com.callara.vod.store.DeviceInfo
import com.callara.vod.ui.widget.ErrorView
import com.callara.vod.ui.widget.LoadingDialog
import com.callara.vodlib.R
import com.xyz.base.app.mvp.MvpActivity
import com.xyz.base.app.mvp.MvpView
import com.xyz.base.app.mvp.Presenter
import com.xyz.base.utils.Logger
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.model.AuthSession
import com.xyz.module.auth.model.AuthState
import com.xyz.module.support.toast.ToastHelper

abstract class BaseActivity<PRESENTER : Presenter>(private val layoutResId: Int = -1) :
    MvpActivity<PRESENTER>(), MvpView, DialogInterface.OnShowListener, DialogInterface.OnDismissListener,
    DialogInterface.OnCancelListener {

    private val errorView by lazy { ErrorView(this) }
    private var loadingDialog: LoadingDialog? = null

    private var userId: Int = 0
    private var lastKeyEventTime: Long = 0L

    // Hides the system bars; immersive sticky mode on KitKat and above
    private fun setImmersiveMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            decorView.systemUiVisibility = 8
        } else {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    fun dismissLoading() {
        loadingDialog?.run {
            if (isShowing) {
                dismiss()
                loadingDialog = null
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.repeatCount == 1) {
                AsyncLayoutInflater.getInstance().pause()
            }
        } else {
            if (event.action == KeyEvent.ACTION_UP) {
                com.bumptech.glide.Glide.with(this).resumeRequests()
                AsyncLayoutInflater.getInstance().resume()
            }
        }
        // Throttle repeated key events while a key is held down
        if (event.repeatCount > 0 && event.eventTime - lastKeyEventTime < 80L) return true
        // Only events that pass the throttle are recorded here, so a run of dropped repeats is
        // measured from the last event that got through. For example, a repeat at 1050 after a
        // recorded 1000 is dropped, and one at 1090 passes.
        lastKeyEventTime = event.eventTime
        // While the loading dialog is showing, the short-circuit skips super, so every key event
        // is consumed here and never reaches the views.
        if (!dialogShowing && !super.dispatchKeyEvent(event)) return false
        return true
    }

    private var dialogShowing = false
    private var backConfirmEnabled = false
    private var lastBackPressTime: Long = 0L

    override fun onBackPressed() {
        if (backConfirmEnabled) {
            // A second back press within two seconds leaves the page
            val currentTimeMillis = System.currentTimeMillis()
            // lastBackPressTime starts at 0, so the first press only shows the toast. For example,
            // a first press at 10000 and a second at 11500 give 9500 < 10000, so the page closes.
            // A second press at 12500 gives 10500, which is not below 10000, so it shows the toast
            // again and restarts the window.
            if (currentTimeMillis - 2000 < lastBackPressTime) {
                super.onBackPressed()
                return
            }
            lastBackPressTime = currentTimeMillis
            ToastHelper.makeText(this, R.string.double_confirm_to_exit, Toast.LENGTH_SHORT)
                .show()
        } else {
            super.onBackPressed()
        }
    }

    fun setBackConfirmEnabled(enabled: Boolean) {
        backConfirmEnabled = enabled
    }

    protected fun isErrorViewShown(): Boolean {
        return errorView?.isShown ?: false
    }

    override fun showError(error: Throwable, onRetry: (() -> Unit)?) {
        error.printStackTrace()

        errorView?.run {
            // The error and the optional retry callback are handed to the lazily built ErrorView,
            // with this activity as its host.
            show(this@BaseActivity, error, onRetry)
        }
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        // userId is written under the same key in both save overloads and read back in onCreate.
        outState.putInt("user_id", userId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Navigation to the login page does not stop this activity, which goes on building its
        // layout below.
        if (!AuthManager.isLoggedIn) {
            ARouter.getInstance()
                .build(AuthManager.loginPagePath)
                .navigation()
        }
        Logger.log("${this::class.java.simpleName}(${hashCode()}) is restored: ${savedInstanceState != null}")

        setImmersiveMode()
        // A positive constructor argument wins over getLayoutId(). Subclasses must supply one of
        // the two, because both default to -1.
        val layoutId = if (layoutResId > 0) layoutResId else getLayoutId()
        setContentView(layoutId)

        if (savedInstanceState != null) {
            userId = savedInstanceState.getInt("user_id")
        }
        // initData runs last, after the layout is set and userId is restored, so subclasses can
        // look up views and use saved state.
        initData(savedInstanceState)
    }

    protected abstract fun initData(bundle: Bundle?)

    override fun onDestroy() {
        super.onDestroy()

        try {
            com.bumptech.glide.Glide.get(this).clearMemory()
            System.gc()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        dialogShowing = false
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // The session saved under "loginResult" in onSaveInstanceState is read back here. If it is
        // missing, the app is restarted.
        val restorable = savedInstanceState?.getSerializable("loginResult") as AuthSession?
        if (restorable != null) {
            val checkResult: AuthState = AuthManager.checkState(restorable)
            if (checkResult != AuthState.OK) {
                DeviceInfo.restartApp(this)
            } else {
                // Only a screen that implements IMain.IView reopens the main page. Either way, the
                // restored instance finishes once the session passes its check.
                val isMain = this is IMain.IView
                Logger.log("${this::class.java.simpleName}(${hashCode()}) is main: $isMain")
                if (isMain) {
                    IMain.IView.ROUTER.openMainPage(this)
                }
                finish()
            }
        } else {
            DeviceInfo.restartApp(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("user_id", userId)

        try {
            // The catch keeps a failing session serialization from breaking the rest of the state
            // save.
            outState.putSerializable("loginResult", AuthManager.loginResult)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onShow(dialog: DialogInterface?) {
        dialogShowing = true
    }

    override fun onStart() {
        super.onStart()
        try {
            com.bumptech.glide.Glide.get(this).clearMemory()
            System.gc()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()

        try {
            com.bumptech.glide.Glide.get(this).clearMemory()
            System.gc()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showLoading2(isShow: Boolean, loadingText: CharSequence?) {
        if (isShow) {
            // With no text given, the standard loading string is used. Hiding goes through
            // dismissLoading, which drops the dialog reference.
            val text = loadingText ?: getString(R.string.tips_loading)
            showLoading3(text.toString())
        } else {
            dismissLoading()
        }
    }

    open fun getLayoutId(): Int {
        return -1
    }

    fun showLoading3(content: String) {
        (loadingDialog?.let {
            it
        } ?: LoadingDialog(this, content).apply {
            // The activity registers itself for all three dialog callbacks. This keeps
            // dialogShowing in sync for key blocking and makes cancelling finish the screen.
            setOnShowListener(this@BaseActivity)
            setOnDismissListener(this@BaseActivity)
            setOnCancelListener(this@BaseActivity)
            loadingDialog = this
        }).apply {
            // dismiss() followed by show() re-shows a dialog that is already showing. Its dismiss
            // and show callbacks leave dialogShowing true.
            dismiss()
            show()
        }
    }

    override fun onCancel(dialog: DialogInterface?) {
        // Cancelling the loading dialog leaves the whole screen, not just the dialog.
        finish()
        dialog?.dismiss()
    }
}
