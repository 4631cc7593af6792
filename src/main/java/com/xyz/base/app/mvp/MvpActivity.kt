/*
 * Base activity that lazily builds its presenter through createPresenter and releases it in
 * onDestroy. It keeps onStart and onPostCreate from throwing. showError and showLoading do nothing
 * unless a subclass overrides them.
 */
package com.xyz.base.app.mvp

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

abstract class MvpActivity<PRESENTER : Presenter> @JvmOverloads constructor(
    @LayoutRes contentLayoutId: Int = 0
) : AppCompatActivity(contentLayoutId), MvpView {

    /**
     * Built on first access; if nothing read it earlier, the release in onDestroy creates it just
     * to release it.
     */
    val presenter: PRESENTER by lazy { createPresenter() }

    abstract fun createPresenter(): PRESENTER

    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
    }

    override fun onStart() {
        // Any exception from the framework's onStart is swallowed, and the activity is recreated
        // instead of crashing.
        try {
            super.onStart()
        } catch (e:Exception){
            recreate()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        try {
            //反射取 FragmentActivity 的字段 mFragments，调用其 noteStateNotSaved()，失败时改为调用 attachHost(null)，异常一律忽略
            val fragmentLifecycleRegistry = FragmentActivity::class.java.getDeclaredField("mFragments")
                .apply { isAccessible = true }.get(
                this
            )
            try {
                androidx.fragment.app.FragmentController::class.java.getMethod("noteStateNotSaved").invoke(fragmentLifecycleRegistry)
            } catch (e1: Exception) {
                // Runs only when noteStateNotSaved cannot be found or invoked; an exception here
                // also ends in the outer empty catch.
                androidx.fragment.app.FragmentController::class.java.getMethod("attachHost", Fragment::class.java)
                    .invoke(fragmentLifecycleRegistry, null as Fragment?)
            }
        } catch (e: Exception) {
        }
    }

    override fun showError(error: Throwable, callback: (() -> Unit)?) {

    }

    override fun showLoading(loading: Boolean, message: CharSequence?) {

    }
}
