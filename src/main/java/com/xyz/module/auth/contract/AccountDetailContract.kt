package com.xyz.module.auth.contract

import android.graphics.drawable.Drawable
import com.xyz.base.app.mvp.Model
import com.xyz.module.auth.model.AuthSession
import m.a.e

/**
 * Model keyed by accountId that supplies the session and an icon.
 */
interface AccountDetailContract : Model {
    val accountId: String
    fun loadSession(): e<AuthSession>
    fun loadIcon(): e<Drawable>
}
