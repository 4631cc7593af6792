package com.xyz.module.bg.manager

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.util.WeakHashMap

/**
 * Shows the product's background image behind the attached root views. The last image loaded is
 * kept and given to a view attached later.
 */
object BackgroundManager {
    private val roots = WeakHashMap<View, Boolean>()
    private var current: Drawable? = null

    fun attach(root: View) {
        roots[root] = true
        current?.let { root.background = it.constantState?.newDrawable() ?: it }
    }

    fun detach(root: View) {
        roots.remove(root)
    }

    /** An empty address leaves the background as it is. */
    fun applyBackground(background: String, activity: Activity) {
        if (background.isEmpty() || activity.isDestroyed) return
        Glide.with(activity.applicationContext).load(background).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                current = resource
                roots.keys.toList().forEach { it.background = resource.constantState?.newDrawable() ?: resource }
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
