package com.xyz.module.auth.contract

import android.graphics.drawable.Drawable
import com.xyz.base.app.mvp.Model
import com.xyz.module.auth.model.AuthSession
import io.reactivex.Flowable

/**
 * Model that supplies the session, an icon and the app version.
 */
interface AccountDetailContract : Model {
    fun getAppVersionName(): String?
    fun loadAuthSession(): Flowable<AuthSession>
    fun getAppIcon(): Flowable<Drawable>
}
