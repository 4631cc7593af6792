/*
 * Serves every account contract view by wrapping device facts and backend calls in RxJava
 * Flowables. Local values such as the device model, udid and version name are emitted once through
 * Flowable.create and then completed. Network calls come from ServiceManager APIs, and their
 * results are mapped into IpLocation or StbCredentials. Saving and loading accounts go through
 * AccountManager, so AccountManager.init must have run for them to persist. Registration and login
 * log the DeviceIdProvider values before sending the request.
 */
package com.xyz.module.auth.account

import android.content.Context
import android.os.Build
import com.xyz.base.app.mvp.BaseModel
import com.xyz.base.service.ServiceManager
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.base.utils.Logger
import com.xyz.module.auth.contract.AccountContract
import com.xyz.module.auth.model.IpLocation
import com.xyz.module.auth.model.StbCredentials
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class AuthPresenter2(context: Context) : BaseModel(context),
    AccountContract.AccountDetailView,
    AccountContract.AccountSettingsView,
    AccountContract.AccountEmptyView,
    AccountContract.AccountInfoView,
    AccountContract {

    override fun getDeviceModel(): Flowable<String> {
        // The emitter runs on each subscription, so Build.MODEL is read then and not when the
        // Flowable is built.
        return Flowable.create({
                           it.onNext(Build.MODEL)
                           it.onComplete()
                       }, BackpressureStrategy.BUFFER)
    }

    override fun getLocation(): Flowable<IpLocation> {
        return ServiceManager.createIpApi().getIpInfo().map {
            IpLocation(it)
        }
    }

    override fun registerStb(authCode: String): Flowable<StbCredentials> {
        val deviceIdProvider = DeviceIdProvider
        Logger.log("mac >>> ${deviceIdProvider.getMacAddress()}")
        Logger.log("sn >>> ${deviceIdProvider.getDeviceId()}")
        return ServiceManager.createAuthApi().stbRegister(authCode)
            .map {
                StbCredentials.fromRegResult(it.result)
            }
    }

    override fun saveAccount(stbAccount: StbCredentials) {
        AccountManager.saveAccount(stbAccount)
    }

    override fun loadAccount(): StbCredentials? {
        return AccountManager.getAccount()
    }

    override fun loginAccount(stbAccount: StbCredentials): Flowable<StbCredentials> {

        val deviceIdProvider = DeviceIdProvider
        Logger.log("mac >>> ${deviceIdProvider.getMacAddress()}")
        Logger.log("sn >>> ${deviceIdProvider.getDeviceId()}")

        // Sends the password, or the auth code when the password is blank.
        return ServiceManager.createAuthApi().reBind(stbAccount.getPassword().ifBlank { stbAccount.getAuthCode() })
            .map {
                StbCredentials.fromRegResult(it.result)
            }
    }

    override fun getUdid(): Flowable<String> {
        return Flowable.create({
                           // On first subscription this can generate and store a new udid.
                           it.onNext(AccountManager.getUdid())
                           it.onComplete()
                       }, BackpressureStrategy.BUFFER)
    }

    override fun getPackageSignature(): Flowable<String> {
        return Flowable.create({
                           // Emits the version name of this app's own package.
                           it.onNext(AppUtils2.getVersionName(context, context.packageName))
                           it.onComplete()
                       }, BackpressureStrategy.BUFFER)
    }

    override fun hasAccount(): Boolean {
        // True whenever the stored record parses to a non-null credential.
        return (AccountManager.getAccount() != null)
    }
}
