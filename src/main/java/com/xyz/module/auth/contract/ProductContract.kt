package com.xyz.module.auth.contract

import android.graphics.drawable.Drawable
import com.xyz.base.app.mvp.Model
import com.xyz.module.auth.model.AuthCategory
import com.xyz.module.auth.model.AuthItem
import m.a.e

/**
 * Model for product screens: an icon, a category and an item list.
 */
interface ProductContract : Model {
    fun loadIcon(): e<Drawable>
    fun loadCategory(): e<AuthCategory>
    /**
     * Accepts any number of string params, including none.
     */
    fun loadItems(vararg params: String): e<List<AuthItem>>
}
