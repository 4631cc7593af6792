/*
 * Backs several auth contracts with one model that keeps a Base64-encoded password in private
 * shared preferences and exposes auth data as Flowables. Construction seeds that password, so
 * later getSavedPassword calls find a value. Product queries, code checks, device info and session
 * loading each build their own stream. Sessions come from a local AaaClient when one is available
 * on the device, otherwise from the server login API. Several streams switch to the Android main
 * thread before emitting.
 */
package com.xyz.module.auth.account

import aaa.client.sdk.core.AaaClient
import aaa.client.sdk.core.AuthListener
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import com.xyz.aaaservice.bean.AuthResult
import com.xyz.base.app.mvp.BaseModel
import com.xyz.base.service.ServiceManager
import com.xyz.base.utils.CodecUtils
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.base.utils.TextUtils2.localize
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.contract.AccountContract
import com.xyz.module.auth.contract.AccountDetailContract
import com.xyz.module.auth.contract.CodeContract
import com.xyz.module.auth.contract.ProductContract
import com.xyz.module.auth.model.AuthCategory
import com.xyz.module.auth.model.AuthItem
import com.xyz.module.auth.model.AuthSession
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale

open class AuthPresenter(pContext: Context) : BaseModel(pContext),
    AccountDetailContract, CodeContract, ProductContract, AccountContract, AccountContract.AccountPasswordView {
    /**
     * Assigned first in init because getSavedPassword and savePassword read this field during
     * construction.
     */
    private val preferences: SharedPreferences
    init {
        preferences = context.getSharedPreferences("support_pref", Context.MODE_PRIVATE)
        val dftPw = "123456"
        // Seeds only when nothing is stored yet: AuthManager.appPassword wins when non-empty,
        // otherwise the literal default is saved.
        if (getSavedPassword().isNullOrEmpty()) {
            if (AuthManager.appPassword.isNullOrEmpty()) {
                savePassword(dftPw)
            } else {
                savePassword(AuthManager.appPassword)
            }
        }
    }

    override fun getDeviceId(): String {
        // Strips colons and lowercases the MAC, so "0A:1B:2C:3D:4E:5F" becomes "0a1b2c3d4e5f".
        return DeviceIdProvider.getMacAddress().replace(":", "")
            .lowercase(Locale.getDefault())
    }

    /**
     * 查询自己拥有的订阅套餐
     */
    override fun queryProducts(vararg productIds: String): Flowable<List<AuthItem>> {
        // Issues one fetch per id; flatMap merges the responses, so list order can differ from
        // argument order.
        return Flowable.fromArray(*productIds)
            .flatMap {
                // Keeps a response only when its first result's productKey matches a product in
                // the current login result; with no login result every response is dropped.
                ServiceManager.createProductApi().fetchProducts(it).filter { productResult ->
                    val bean = productResult.result[0]
                    AuthManager
                        .loginResult
                        ?.getProducts()
                        ?.any { it.getId() == bean.productKey }
                        ?: false
                }
            }
            .map {
                val item = AuthItem()
                val bean = it.result[0]
                item.name = bean.productName.localize()
                // Valid days come from the login product whose id matches the fetched productKey.
                item.days = AuthManager.loginResult?.getProducts()
                    ?.first {
                        it.getId() == bean.productKey
                    }
                    ?.getValidDays() ?: 0

                item
            }
            .toList()
            .toFlowable()
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getSavedPassword(): String {
        // A missing "pw" entry falls back to "" before decoding.
        return CodecUtils.decodeBase64(preferences.getString("pw", "")!!)
    }

    override fun verifyAuthCode(authCode: String): Flowable<Boolean> {
        return ServiceManager.createAuthApi()
            .register(authCode)
            .map {
                // Counts the code as accepted exactly when the register response carries a userId.
                it.result?.userId != null
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getAppIcon(): Flowable<Drawable> {
        return Flowable.create<Drawable>({ emitter ->
            emitter.onNext(context.applicationInfo.loadIcon(context.packageManager))
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER).onErrorResumeNext(Flowable.empty())
    }

    /**
     * Collects the uid, MAC address, device id and app version.
     */
    override fun buildDeviceInfo(): Flowable<AuthCategory> {
        return Flowable.create<AuthCategory>({ emitter ->
            val authCategory = AuthCategory()
            val loginResult = AuthManager.loginResult
            // Uses -1 as the uid when no one is logged in.
            authCategory.id = loginResult?.getUid() ?: -1
            val deviceIdProvider = DeviceIdProvider
            authCategory.mac = deviceIdProvider.getMacAddress()
            authCategory.sn = deviceIdProvider.getDeviceId(context)
            authCategory.version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            emitter.onNext(authCategory)
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    override fun loadAuthSession(): Flowable<AuthSession> {
        // Prefers the on-device client; the server path is used only when it is unavailable.
        return if (AaaClient.isAvailable(context)) {
            createLocalAuthFlowable()
        } else {
            createServerAuthFlowable()
        }
    }


    override fun getAppVersionName(): String? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    override fun savePassword(password: String?) {
        if (!password.isNullOrEmpty()) {
            // Null or empty input is ignored, which leaves the previously stored password in
            // place.
            preferences.edit().putString("pw", CodecUtils.encodeBase64(password))
                .apply()
        }
    }

    private fun createLocalAuthFlowable(): Flowable<AuthSession> {
        return Flowable.create<AuthResult>({ emitter ->
            AaaClient.whenReady {
                val result =
                    AaaClient.getAuthResult(AuthManager.firstProduct)
                if (result == null) {
                    AaaClient.registerProduct(
                        AuthManager.firstProduct,
                        AuthListener(System.currentTimeMillis().toString()) { response, tag ->
                            emitter.onNext(response)
                            emitter.onComplete()
                            AaaClient.unregisterListener(tag)
                        }
                    )
                } else {
                    emitter.onNext(result)
                    emitter.onComplete()
                }
            }
        }, BackpressureStrategy.BUFFER)
            .map {
                // The conversion result is asserted non-null before it reaches subscribers.
                it.toSupportLibLoginResult()!!
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun createServerAuthFlowable(): Flowable<AuthSession> {
        val authApi = ServiceManager.createAuthApi()
        val manager = AuthManager
        val firstProduct = manager.firstProduct
        val otherProducts = manager.otherProducts

        // Other products are joined with the default ", " separator, so ["b", "c"] is sent as "b,
        // c".
        return authApi.login(firstProduct, otherProducts.joinToString())
            .flatMap { account ->
                val result = account.result
                // A login with no result yields an empty stream rather than an error. Unlike the
                // local path, no observeOn is applied here.
                if (result != null) {
                    return@flatMap Flowable.just(AuthSession.createFromBean(result))
                }
                return@flatMap Flowable.empty<AuthSession>()
            }

    }

}
