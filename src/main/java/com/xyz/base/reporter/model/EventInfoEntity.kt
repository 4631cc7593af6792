package com.xyz.base.reporter.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The Room row of table EventInfoEntity: an [EventInfo] read back from the database, its columns in the
 * order of EventInfo's fields.
 */
@Entity(tableName = "EventInfoEntity")
class EventInfoEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val rowId: Long,
    val businessId: Int,
    mac: String,
    sn: String,
    val triggeringTime: Long,
    packageName: String,
    appversion: String,
    systemLanguage: String,
    tag: String,
    val tagTime: Long,
    hardware: String,
    software: String,
    businessData: String,
    extend: String,
    val realTimeSend: Boolean,
    val sendToServer: Boolean
) : EventInfo(
    businessId, mac, sn, triggeringTime, packageName, appversion, systemLanguage, tag, tagTime, hardware,
    software, businessData, extend, realTimeSend, sendToServer
) {
    init {
        id = rowId
    }
}
