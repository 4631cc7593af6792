package com.xyz.module.auth.contract

import com.xyz.base.app.mvp.Presenter

/**
 * Presenter contracts for the loader screens. LoaderMarker adds no members and is used only as a
 * type.
 */
interface LoaderContract : Presenter {
    interface LoaderTaskView : Presenter {
        fun load()
        fun execute(fingerprint: String, signature: String)
    }

    interface LoaderResultView : Presenter {
        fun showResult(result: String)
        fun showFailure(result: String)
    }

    interface LoaderErrorView : Presenter {
        fun showError(error: String)
    }

    interface LoaderStateView : Presenter {
        fun load()
    }

    interface LoaderMarker : Presenter
}
