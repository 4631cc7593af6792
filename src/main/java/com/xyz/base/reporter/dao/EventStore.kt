/*
 * Wraps event database access in RxJava streams. Saving and deleting run the blocking DAO call
 * inside a private Callable or SingleOnSubscribe, so nothing touches the database until
 * subscription. Any exception from those calls is printed and turned into false instead of an
 * error. Count and query methods return the DAO's streams unchanged.
 */
package com.xyz.base.reporter.dao

import android.annotation.SuppressLint
import com.xyz.base.reporter.db.AppDatabase
import com.xyz.base.reporter.model.EventInfo
import java.util.concurrent.Callable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Function

open class EventStore {
    /**
     * Emits true only after insertEvent returns normally.
     */
    fun saveEvent(appDatabase: AppDatabase, eventInfo: EventInfo): Flowable<Boolean> {
        return Flowable.fromCallable(saveEventCallable(appDatabase, eventInfo))
            .onErrorReturn(Function<Throwable, Boolean> { throwable: Throwable ->
                throwable.printStackTrace()
                false
            })
    }

    fun getEventCount(appDatabase: AppDatabase): Flowable<Int> {
        return appDatabase.eventInfoDao.getCount()
    }

    @SuppressLint("CheckResult")
    fun deleteEventById(appDatabase: AppDatabase, eventId: Long): Single<Boolean> {
        return Single.create(
            deleteEventOnSubscribe(
                appDatabase,
                eventId
            )
        )
            .onErrorReturn(Function<Throwable, Boolean> { throwable: Throwable ->
                throwable.printStackTrace()
                false
            })
    }

    fun queryEventsBetween(
        appDatabase: AppDatabase,
        startTime: Long,
        endTime: Long,
        limit: Int
    ): Single<List<EventInfo>> {
        return appDatabase.eventInfoDao.queryEventsBetween(startTime, endTime, limit)
    }

    fun queryEventsByType(
        appDatabase: AppDatabase,
        type: Int,
        startTime: Long,
        endTime: Long
    ): Single<List<EventInfo>> {
        // Always passes true for the DAO's limit flag, so callers cannot change it.
        return appDatabase.eventInfoDao.queryEventsByType(type, startTime, endTime, true)
    }

    private class saveEventCallable(
        private val appDatabase: AppDatabase,
        private val eventInfo: EventInfo
    ) : Callable<Boolean> {
        /**
         * Runs once per subscription, so subscribing twice to the same saveEvent stream inserts
         * the event twice.
         */
        override fun call(): Boolean {
            appDatabase.eventInfoDao.insertEvent(eventInfo)
            return true
        }
    }

    private class deleteEventOnSubscribe(
        private val appDatabase: AppDatabase,
        private val eventId: Long
    ) : SingleOnSubscribe<Boolean> {
        /**
         * If deleteEvent throws, Single.create routes the exception to onError, and the
         * onErrorReturn in deleteEventById maps it to false.
         */
        override fun subscribe(emitter: SingleEmitter<Boolean>) {
            appDatabase.eventInfoDao.deleteEvent(eventId)
            emitter.onSuccess(true)
        }
    }
}
