package com.callara.vod.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.callara.vod.ui.widget.ErrorView
import com.xyz.base.app.mvp.MvpFragment
import com.xyz.base.app.mvp.MvpView
import com.xyz.base.app.mvp.Presenter
import com.xyz.module.support.toast.ToastHelper

/**
 * Base fragment that wraps its layout so key, motion and focus events reach overridable hooks. It
 * runs initView once per root returned by S2, reports changes in userVisibleHint, and posts onDelayedTask.
 */
abstract class BaseFragment<PRESENTER : Presenter>(
    private val layoutId: Int
) : MvpFragment<PRESENTER>(layoutId), MvpView {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private var errorView: ErrorView? = null
    private var disposables: io.reactivex.disposables.CompositeDisposable? = null

    private var viewInitialized = false
    private var delayedTaskPosted = false
    private var visibleState = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching, so the view can still be added to a wrapper below.
        val raw = inflater.inflate(layoutId, container, false)
        // Layouts that cannot report input events themselves are wrapped in a WindowRootLayout
        val root = if (raw is IEventListenable) raw else {
            WindowRootLayout(inflater.context).also {
                // The wrapper copies the inflated view's layout params, so it takes the space the
                // layout itself asked for.
                it.layoutParams = FrameLayout.LayoutParams(raw.layoutParams)
                it.addView(raw, raw.layoutParams)
            }
        }
        with(root as IEventListenable) {
            setKeyListener(::onKeyEvent)
            setMotionListener(::onMotionEvent)
            setFocusListener(::onFocusChanged)
        }
        // Both flags are reset so initView and the delayed task run again for this newly inflated
        // root.
        viewInitialized = false
        delayedTaskPosted = false
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any pending onDelayedTask post so it cannot fire after this point.
        mainHandler.removeCallbacksAndMessages(null)
        disposables?.dispose()
        // Cleared after dispose() so the next compositeDisposable read creates a new container.
        disposables = null
        onViewDestroyed()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateState()
    }

    // Created lazily; the same instance is returned until onDestroyView clears it.
    protected val compositeDisposable: io.reactivex.disposables.CompositeDisposable
        get() = disposables ?: io.reactivex.disposables.CompositeDisposable().also { disposables = it }

    override fun showError(error: Throwable, onRetry: (() -> Unit)?) {

        // With a host, the error goes to the ErrorView, or to a short toast if none can be made.
        // An exception inside runCatching, such as a host that is not a ViewGroup, is dropped and
        // nothing is shown.
        val host = view
        if (host != null) {
            kotlin.runCatching {
                val group = host as ViewGroup
                getErrorView()?.show(group, error, onRetry)
                    ?: ToastHelper.createToast(group.context, error.message!!, Toast.LENGTH_SHORT).show()
            }
        } else {
            ToastHelper.createToast(context!!, error.message ?: error.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    protected abstract fun initView(view: View)

    protected abstract fun onDelayedTask()

    // Subclasses with nothing to release after onDestroyView need not override it.
    override fun onViewDestroyed() {}

    override fun onStart() {
        super.onStart()
        updateState()
    }

    override fun onStop() {
        super.onStop()
        updateState()
    }

    override fun showLoading2(isLoading: Boolean, message: CharSequence?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateState()
    }

    /**
     * Order matters: initViewOnce sets viewInitialized before the next two steps read it.
     * visibleState is written last so notifyVisibilityChange compares against the previous value.
     */
    private fun updateState() {
        initViewOnce()
        notifyVisibilityChange()
        scheduleDelayedAction()
        if (viewInitialized) visibleState = userVisibleHint
    }

    private fun initViewOnce() {
        if (!viewInitialized) {
            view?.let {
                initView(it)
                viewInitialized = true
            }
        }
    }

    private fun notifyVisibilityChange() {
        // Fires only when userVisibleHint differs from the last pass. visibleState starts false, so the first
        // pass fires if userVisibleHint is already true.
        if (viewInitialized && (visibleState != userVisibleHint)) {
            onVisibilityChanged(userVisibleHint)
        }
    }

    // Posts onDelayedTask once per created view, one second after the page becomes visible
    private fun scheduleDelayedAction() {
        if (userVisibleHint && viewInitialized && !delayedTaskPosted) {
            onPrepareDelayedTask()
            // Clears earlier posts first, so at most one onDelayedTask is pending.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.postDelayed({ onDelayedTask() }, 1000)
            delayedTaskPosted = true
        }
    }

    private fun getErrorView(): ErrorView? {
        // Created once and reused; it stays null while context returns null.
        if (errorView == null && context != null) {
            errorView = ErrorView(context!!)
        }
        return errorView
    }

    open fun onVisibilityChanged(isVisible: Boolean) {}

    open fun onKeyEvent(keyEvent: KeyEvent): Boolean = false

    open fun onMotionEvent(motionEvent: MotionEvent): Boolean = false

    open fun onFocusChanged(isFocused: Boolean) {}

    open fun onPrepareDelayedTask() {}
}
