/*
 * Base for auth screens; back presses go unhandled, returning false, unless a subclass overrides
 * handleBackPress.
 */
package com.xyz.module.auth.ui.fragment

import androidx.annotation.LayoutRes
import com.xyz.base.app.mvp.MvpFragment
import com.xyz.base.app.mvp.Presenter

abstract class BaseAuthFragment<PRESENTER : Presenter>(@LayoutRes layoutId: Int) : MvpFragment<PRESENTER>(layoutId) {

    open fun handleBackPress(onBackPressed: () -> Unit): Boolean {
        return false
    }

    override fun onViewDestroyed() {
    }
}
