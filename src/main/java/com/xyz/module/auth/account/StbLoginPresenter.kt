/*
 * Loads an auth session from a test account resource when it holds five "|"-separated fields, and
 * from the regular product login otherwise.
 */
package com.xyz.module.auth.account

import android.content.Context
import com.xyz.base.service.ServiceManager
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.R
import com.xyz.module.auth.model.AuthSession
import com.xyz.module.auth.model.StbCredentials
import io.reactivex.Flowable

class StbLoginPresenter(context: Context) : AuthPresenter(context) {
  override fun loadAuthSession(): Flowable<AuthSession> {

    // A five-field test account resource replaces the product login
    val raw = context.resources
      .runCatching { getString(R.string.test_account) }
      .getOrDefault("")
      .split("|")

    // Field 0 is passed to createAuthApi, fields 1 to 4 are saved as the account, and field 4 is
    // sent to stbTestLogin.
    return if (raw.size == 5) {
      AccountManager.saveAccount(StbCredentials.create(raw[1], raw[2], raw[3], raw[4]))
      ServiceManager.createAuthApi(raw[0])
        .stbTestLogin(raw[4])
    } else {
      ServiceManager.createAuthApi()
        .login(
          AuthManager.firstProduct,
          AuthManager.otherProducts.joinToString()
        )
    }.flatMap { resultBeanRet2 ->
      resultBeanRet2.result
        ?.let { Flowable.just(AuthSession.createFromBean(it)) }
        ?: Flowable.empty()
    }
  }
}
