/*
 * Holds per-item list state as a Bundle of key-value pairs. of builds one from pairs, copy
 * duplicates one through mergeState, and mergeState overlays another state's keys and reports
 * whether the content changed; the adapter uses that result to decide whether to refresh an item.
 */
package com.xyz.base.app.adapter

import android.os.Bundle

class ListItemState {

    private val createTime = System.currentTimeMillis()

    private val bundle = Bundle()

    companion object {
        /**
         * 支持 Int/Long/Short/Float/Double/String/Byte/Boolean/Bundle
         */
        fun of(vararg pairs: Pair<String, Any?>): ListItemState {
            val state = ListItemState()
            // Null values and types not listed in the when are skipped without error.
            pairs.forEach { (key, value) ->
                when (value) {
                    is Int -> state.getBundle().putInt(key, value)
                    is Long -> state.getBundle().putLong(key, value)
                    is Short -> state.getBundle().putShort(key, value)
                    is Float -> state.getBundle().putFloat(key, value)
                    is Double -> state.getBundle().putDouble(key, value)
                    is String -> state.getBundle().putString(key, value)
                    is Byte -> state.getBundle().putByte(key, value)
                    is Boolean -> state.getBundle().putBoolean(key, value)
                    is Bundle -> state.getBundle().putBundle(key, value)
                }

            }
            return state
        }
    }


    fun copy(): ListItemState {
        val state = ListItemState()
        state.mergeState(this)
        return state
    }

    fun getBundle() = bundle

    /**
     * @return false表明没有数据变更
     */
    fun mergeState(state: ListItemState): Boolean {
        val now = System.currentTimeMillis()
        // Change is found by comparing the Bundle's text before and after: merging {a=2} into
        // {a=1} changes the text and returns true, merging {a=1} returns false.
        val old = bundle.toString()
        // Keys found only in this bundle are kept; keys in both take the incoming value.
        bundle.putAll(Bundle(state.bundle))
        val new = bundle.toString()
        return old != new
    }
}
