/*
 * Model that supplies the app icon, device info as an AuthCategory, and AuthItem entries for any
 * number of product ids, all as Flowable streams.
 */
package com.xyz.module.auth.contract

import android.graphics.drawable.Drawable
import com.xyz.base.app.mvp.Model
import com.xyz.module.auth.model.AuthCategory
import com.xyz.module.auth.model.AuthItem
import io.reactivex.Flowable

interface ProductContract : Model {
    fun getAppIcon(): Flowable<Drawable>
    fun buildDeviceInfo(): Flowable<AuthCategory>
    fun queryProducts(vararg productIds: String): Flowable<List<AuthItem>>
}
