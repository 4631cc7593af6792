/*
 * Binds the top-level NavigationContract and AccountContract as view and model in BasePresenter
 * and implements LoaderContract itself. With no body, all of its behavior is inherited.
 */
package com.xyz.module.auth.activation

import android.content.Context
import com.xyz.base.app.mvp.BasePresenter
import com.xyz.module.auth.contract.AccountContract
import com.xyz.module.auth.contract.LoaderContract
import com.xyz.module.auth.contract.NavigationContract

class AuthPresenter(context: Context,
                    view: NavigationContract,
                    model : AccountContract)
    : BasePresenter<NavigationContract, AccountContract>(context, view, model),
        LoaderContract
