package com.callara.vod.store

import android.content.Context

/**
 * Screen metrics, read from the context's resources.
 */
object ScreenUtils {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
