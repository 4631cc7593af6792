/*
 * Groups the loader screens' presenter interfaces, each extending Presenter directly: loading with
 * username-password login, activation and auth-code submission, a plain load, and LoaderMarker
 * with no members.
 */
package com.xyz.module.auth.contract

import com.xyz.base.app.mvp.Presenter

interface LoaderContract : Presenter {
    interface LoaderTaskView : Presenter {
        fun load()
        fun login(username: String, password: String)
    }

    interface LoaderResultView : Presenter {
        fun onActivationRequest(authCode: String)
        fun submitActivationCode(authCode: String)
    }

    interface LoaderErrorView : Presenter {
        fun submitAuthCode(authCode: String)
    }

    interface LoaderStateView : Presenter {
        fun load()
    }

    interface LoaderMarker : Presenter
}
