/*
 * Holds one reporting event as a serializable record, keeping every field as given except extend,
 * which is capped at 2000 characters, and renders it as one comma-separated line.
 */
package com.xyz.base.reporter.model

import android.text.TextUtils
import java.io.Serializable

/**
 * @param isUrgent 默认是false
 */
open class EventInfo(
    val type: Int,
    val mac: String,
    val sn: String,
    val timestamp: Long,
    val packageName: String,
    val appversion: String,
    val systemLanguage: String,
    val tag: String,
    val duration: Long,
    val hardware: String,
    val software: String,
    val businessData: String,
    extend: String,
    val isUrgent: Boolean = false,
    enabled: Boolean = true // initial value of isEnabled
) : Serializable {
    /**
     * Starts at 0 and is the only mutable field; nothing in this class assigns it.
     */
    var id: Long = 0

    val isEnabled: Boolean = enabled

    /**
     * A 2500-character extend keeps indices 0 to 1999, so 2000 characters are stored.
     */
    val extend: String = if (extend.length > 2000) {
        extend.substring(0, 2000)
    } else {
        extend
    }

    override fun toString(): String {
        // Hardware and software come before tag, unlike the constructor order; id, isUrgent and
        // isEnabled are left out, and an empty extend adds no trailing comma.
        return type.toString() + "," + mac + "," +
                sn + "," + timestamp + "," +
                packageName + "," + appversion + "," +
                systemLanguage + "," + hardware + "," +
                software + "," + tag + "," +
                duration + "," + businessData +
                (if (TextUtils.isEmpty(extend)) "" else "," + extend)
    }
}
