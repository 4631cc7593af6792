/*
 * Base for MVP activities. It calls initViews after super.onCreate, blocks key input while a
 * dialog it listens to is visible, and can require a second back press within two seconds to
 * leave. showError and showLoading are no-ops here for subclasses to override.
 */
package com.xyz.module.auth.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import com.xyz.base.app.mvp.MvpActivity
import com.xyz.base.app.mvp.MvpView
import com.xyz.base.app.mvp.Presenter
import com.xyz.module.auth.R
import com.xyz.module.support.toast.ToastHelper

abstract class BaseActivity<PRESENTER : Presenter> constructor(layoutId: Int) :
    MvpActivity<PRESENTER>(layoutId),
    DialogInterface.OnShowListener, DialogInterface.OnDismissListener, MvpView {
    private var lastBackTime: Long = 0

    private var doubleBackExit: Boolean = false

    fun setDoubleBackExit(doubleBackExit: Boolean) {
        this.doubleBackExit = doubleBackExit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    private var dialogShowing = false

    /**
     * Every key event is consumed while dialogShowing is true. This relies on the activity being
     * registered as the dialog's show and dismiss listener.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (dialogShowing) true else super.dispatchKeyEvent(event)
    }

    override fun onShow(dialog: DialogInterface) {
        dialogShowing = true
    }

    override fun onDismiss(dialog: DialogInterface) {
        dialogShowing = false
    }

    protected abstract fun initViews()

    override fun onBackPressed() {
        if (doubleBackExit) {
            val currentTimeMillis = System.currentTimeMillis()
            // A press at 10,000 ms records the time. One at 11,500 ms passes (9,500 < 10,000) and
            // exits. One at 12,500 ms fails, records 12,500 and shows the toast again.
            if (currentTimeMillis - 2000 < lastBackTime) {
                super.onBackPressed()
            } else {
                lastBackTime = currentTimeMillis
                ToastHelper.instance.normal(this, R.string.double_confirm_to_exit).show()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun showError(error: Throwable, action: (() -> Unit)?) {
    }

    override fun showLoading(loading: Boolean, message: CharSequence?) {
    }
}
