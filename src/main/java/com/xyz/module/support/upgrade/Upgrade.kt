/*
 * Exposes an AppBean's version record as upgrade data. URL, checksum, version code and name are
 * read straight from that record, while the flags and the short description come from key=value
 * lines inside its version description. Every property is recomputed on each read. Instances come
 * only from Factory.create.
 */
package com.xyz.module.support.upgrade

import android.os.Binder
import com.xyz.base.service.app.bean.AppBean
import java.io.Serializable

class Upgrade private constructor(private val appBean: AppBean) : Binder(), Serializable {

    /**
     * Only lines containing "=" count, and each is split on "=". For example, the line
     * "force=false" maps force to "false". With duplicate keys the later line wins, and a null
     * description gives an empty map.
     */
    private fun parseExtras() = appBean.version.versionDescribe?.lines()
            ?.filter { it.contains("=") }
            ?.map { it.split("=") }
            ?.map { it[0] to it[1] }
            ?.toMap()
            ?: mapOf()

    val url: String
        get() = appBean.version.versionUrl

    val md5: String
        get() = appBean.version.mD5 ?: ""

    /**
     * Falls back to -1 when versionCode is not a number.
     */
    val versionCode: Long
        get() = appBean.version.versionCode.toLongOrNull() ?: -1

    val versionName: String
        get() = appBean.version.versionNo

    /**
     * toBoolean is true only for "true", in any case. An absent key gives true here and for force,
     * but false for autoDownload and autoInstall.
     */
    val isSelfUpgrade: Boolean
        get() = parseExtras()["selfUpgrade"]?.toBoolean() ?: true

    val isForce: Boolean
        get() = parseExtras()["force"]?.toBoolean() ?: true

    val isAutoDownload: Boolean
        get() = parseExtras()["autoDownload"]?.toBoolean() ?: false

    val isAutoInstall: Boolean
        get() = parseExtras()["autoInstall"]?.toBoolean() ?: false

    /**
     * Without a desc key, the whole raw description is returned.
     */
    val description: String
        get() = parseExtras()["desc"] ?: appBean.version.versionDescribe

    override fun toString(): String {
        return "Upgrade(versionCode=$versionCode, versionName=$versionName, selfUpgrade=$isSelfUpgrade, " +
                "force=$isForce, autoDownload=$isAutoDownload, autoInstall=$isAutoInstall)"
    }

    companion object Factory {

        fun create(appBean: AppBean): Upgrade = Upgrade(appBean)
    }
}
