/*
 * Binds a NavigationContract.InfoScreenRouter view and an AccountContract.AccountEmptyView model
 * to BasePresenter and tags the class with LoaderContract.LoaderMarker. The body is empty, so
 * everything it does comes from BasePresenter.
 */
package com.xyz.module.auth.activation

import android.content.Context
import com.xyz.base.app.mvp.BasePresenter
import com.xyz.module.auth.contract.AccountContract
import com.xyz.module.auth.contract.LoaderContract
import com.xyz.module.auth.contract.NavigationContract

class ActivationInfoPresenter(context: Context,
                              view: NavigationContract.InfoScreenRouter,
                              model : AccountContract.AccountEmptyView)
    : BasePresenter<NavigationContract.InfoScreenRouter, AccountContract.AccountEmptyView>(context, view, model),
        LoaderContract.LoaderMarker
