/*
 * Base presenter holding context, view and model; release is final and runs the onRelease hook
 * before releasing the model.
 */
package com.xyz.base.app.mvp

import android.content.Context
import androidx.annotation.CallSuper

abstract class BasePresenter<VIEW : MvpView, MODEL : Model>(
    protected val context: Context, protected val view: VIEW, protected val model: MODEL
) : Presenter {

    final override fun release() {
        onRelease()
        model.release()
    }

    /**
     * 基类释放资源接口
     */
    @CallSuper
    open fun onRelease() {

    }
}
