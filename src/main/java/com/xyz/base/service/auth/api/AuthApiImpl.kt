/*
 * Implements AuthApi by handing each call to the Retrofit interface AuthServiceInner, after
 * wrapping its arguments in RequestBody subclasses that encode the payload through SvcSecManager.
 * The three login variants also pass each returned longTime to ServerTimeClock, so later
 * server-time reads follow the most recent login response.
 */
package com.xyz.base.service.auth.api

import io.reactivex.Flowable

import com.xyz.base.service.auth.bean.HelpConfig
import com.xyz.base.service.auth.bean.LoginResultBean
import com.xyz.base.service.auth.bean.RegResultBean
import com.xyz.base.service.auth.bean.StbRegResultBean
import com.xyz.base.service.security.RESULT

class AuthApiImpl(private val authServiceInner: AuthServiceInner) : AuthApi {
    override fun register(authCode: String): Flowable<RESULT<RegResultBean>> {
        return authServiceInner.register(AuthCodeRequestBody(authCode))
    }

    override fun reBind(passwordOrAuthCode: String): Flowable<RESULT<StbRegResultBean>> {
        return authServiceInner.reBind(PasswordRequestBody(passwordOrAuthCode))
    }

    /**
     * The userType default of 0 comes from the AuthApi declaration, because Kotlin overrides
     * cannot redeclare default values.
     */
    override fun stbRegister(authCode: String, userType: Int): Flowable<RESULT<StbRegResultBean>> {
        return authServiceInner.stbRegister(AuthCodeUserTypeRequestBody(authCode, userType))
    }

    override fun login(
        productCode: String,
        subProductCode: String,
        country: String?,
        city: String?
    )
            : Flowable<RESULT<LoginResultBean>> {
        return authServiceInner.login(
            ProductCodeRequestBody(productCode),
            subProductCode, country, city
        ).doOnNext {
            // doOnNext runs for each result before subscribers see it. An error emission skips it
            // and leaves the clock as it was.
            ServerTimeClock.setServerTime(it.longTime)
        }
    }

    override fun stbTestLogin(productCode: String): Flowable<RESULT<LoginResultBean>> =
        authServiceInner.stbTestLogin(ProductCodeRequestBody(productCode))
            .doOnNext {
                // Same clock update as login, for the test login, which sends no sub, country or
                // city.
                ServerTimeClock.setServerTime(it.longTime)
            }

    override fun stbLogin(
        productCode: String,
        subProductCode: String,
        country: String?,
        city: String?
    ): Flowable<RESULT<LoginResultBean>> =
        authServiceInner.stbLogin(ProductCodeRequestBody(productCode), subProductCode, country, city)
            .doOnNext {
                // Same clock update as login, using the svi login path.
                ServerTimeClock.setServerTime(it.longTime)
            }

    override fun getOnline(): Flowable<RESULT<Any>> {
        // MacSnRequestBody collects the MAC and device id itself, so no arguments are needed.
        return authServiceInner.online(MacSnRequestBody())
    }

    override fun getHelpConfig(queryCode: String, productCode: String):
            Flowable<RESULT<List<HelpConfig>>> {
        // queryCode is sent in the code field and productCode in the product field.
        return authServiceInner.getHelpConfig(LoginRequestBody(queryCode, productCode))
    }
}
