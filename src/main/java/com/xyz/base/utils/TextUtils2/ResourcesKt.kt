/*
 * Int resource-id extensions reading a dimension or a string, formatted only when arguments are
 * given.
 */
package com.xyz.base.utils.TextUtils2

import android.content.Context

fun Int.getDimension2(context: Context) = context.resources.getDimension(this)
fun Int.getString2(context: Context, vararg args: Any = arrayOf()): String {
    return if (args.isEmpty()) {
        context.resources.getString(this)
    } else {
        context.resources.getString(this, *args)
    }
}
