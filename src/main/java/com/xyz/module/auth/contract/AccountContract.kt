package com.xyz.module.auth.contract

import com.xyz.base.app.mvp.Model
import com.xyz.module.auth.model.IpLocation
import com.xyz.module.auth.model.StbCredentials
import m.a.e

/**
 * Groups the model interfaces of the account screens; each nested interface extends Model on its
 * own.
 */
interface AccountContract : Model {
    interface AccountPasswordView : Model {
        fun checkPassword(password: String): e<Boolean>
    }

    interface AccountSettingsView : Model {
        var credentials: StbCredentials

        fun validateCredentials(credentials: StbCredentials): e<StbCredentials>
    }

    /**
     * Declares no members beyond Model.
     */
    interface AccountEmptyView : Model
    interface AccountDetailView : Model {
        val isValid: Boolean
        fun loadCredentials(code: String): e<StbCredentials>
        fun setCredentials(credentials: StbCredentials)
    }

    interface AccountInfoView : Model {
        val credentials: StbCredentials

        fun observeAccountName(): e<String>
        fun observePassword(): e<String>
        fun observeUsername(): e<String>
        fun observeIpLocation(): e<IpLocation>
    }
}
