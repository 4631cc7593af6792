/*
 * Declares event storage operations. Reads and the count come back as RxJava Single or Flowable,
 * while inserts and deletes are plain calls that return nothing and block the caller.
 */
package com.xyz.base.reporter.dao

import com.xyz.base.reporter.model.EventInfo
import io.reactivex.Flowable
import io.reactivex.Single

interface EventDao {
    fun queryEventsBetween(startTime: Long, endTime: Long, limit: Int): Single<List<EventInfo>>

    fun insertEvents(eventInfos: List<EventInfo>)

    fun insertEvent(eventInfo: EventInfo)

    fun deleteEvent(eventId: Long)

    fun deleteEvents(eventInfos: List<EventInfo>)

    fun queryEventsByType( type:Int, startTime: Long, endTime: Long, limit: Boolean): Single<List<EventInfo>>

    fun getCount(): Flowable<Int>

    fun observeEvents(allowThreadQuery: Boolean): Flowable<List<EventInfo>>
}
