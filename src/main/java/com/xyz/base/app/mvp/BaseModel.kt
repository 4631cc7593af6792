/*
 * Base model that holds a context and routes the final release() to the overridable onRelease
 * hook.
 */
package com.xyz.base.app.mvp

import android.content.Context
import androidx.annotation.CallSuper

abstract class BaseModel(protected val context: Context) : Model {

    final override fun release() {
        onRelease()
    }

    /**
     * 基类释放资源接口
     */
    @CallSuper
    open fun onRelease() {

    }
}
