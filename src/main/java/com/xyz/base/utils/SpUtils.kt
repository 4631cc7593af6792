/*
 * Caches one SharedPreferences wrapper per file name, so getInstance calls with the same name
 * share an instance. Blank or whitespace-only names map to "spUtils".
 */
package com.xyz.base.utils

import android.content.Context
import android.content.SharedPreferences
import java.util.HashMap

class SpUtils private constructor(context: Context, spName: String) {

    /**
     * The application context is taken so a cached instance never holds an activity.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(spName, Context.MODE_PRIVATE)

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)
    fun putLong(key: String, value: Long) {
        // apply writes to disk asynchronously, yet getLong sees the new value immediately.
        prefs.edit().putLong(key, value).apply()
    }
    companion object {
        private val instances = HashMap<String, SpUtils>()

        // True when the name is null or consists only of whitespace characters
        private fun isSpace(s: String?): Boolean {
            if (s == null) return true
            for (i in 0 until s.length) {
                if (!Character.isWhitespace(s[i])) return false
            }
            return true
        }

        fun getInstance(context: Context, spName: String): SpUtils {
            val name = if (isSpace(spName)) "spUtils" else spName
            // Later calls reuse the instance built with the first caller's context.
            return instances.getOrPut(name) { SpUtils(context, name) }
        }
    }


}
