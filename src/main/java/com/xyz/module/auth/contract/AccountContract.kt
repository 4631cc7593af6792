/*
 * Groups the models behind the account screens, and each nested interface extends Model directly
 * rather than AccountContract. Verification, login, registration and device lookups return
 * Flowable streams. Stored StbCredentials load synchronously and may be null.
 */
package com.xyz.module.auth.contract

import com.xyz.base.app.mvp.Model
import com.xyz.module.auth.model.IpLocation
import com.xyz.module.auth.model.StbCredentials
import io.reactivex.Flowable

interface AccountContract : Model {
    interface AccountPasswordView : Model {
        fun verifyAuthCode(authCode: String): Flowable<Boolean>
    }

    interface AccountSettingsView : Model {
        fun loadAccount(): StbCredentials?
        fun loginAccount(stbAccount: StbCredentials): Flowable<StbCredentials>
        fun saveAccount(stbAccount: StbCredentials)
    }

    interface AccountEmptyView : Model
    interface AccountDetailView : Model {
        fun hasAccount(): Boolean
        fun registerStb(authCode: String): Flowable<StbCredentials>
        fun saveAccount(stbAccount: StbCredentials)
    }

    interface AccountInfoView : Model {
        fun loadAccount(): StbCredentials?

        fun getDeviceModel(): Flowable<String>
        fun getUdid(): Flowable<String>
        fun getPackageSignature(): Flowable<String>
        fun getLocation(): Flowable<IpLocation>
    }
}
