package com.xyz.base.reporter.manager

import com.xyz.base.reporter.listener.ActivityCountListener
import com.xyz.base.reporter.model.EventInfo
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Stores each recorded event in the reporter's database, where the upload picks it up, and tells the
 * listener the number of stored events each time it changes.
 */
class BatchReporter {
    private var listener: ActivityCountListener? = null
    private var countDisposable: Disposable? = null

    fun setListener(listener: ActivityCountListener?) {
        this.listener = listener
    }

    fun start() {
        countDisposable?.dispose()
        countDisposable = ReporterManager.appDB.eventInfoDao.getCount()
            .subscribe({ listener?.onActivityCountChanged(it) }, { it.printStackTrace() })
    }

    /**
     * The fields in [EventInfo]'s order; [clear] marks the event urgent. With [sync] the event is stored
     * before this returns, otherwise on an I/O thread.
     */
    fun record(
        correspondingId: Int, mac: String, sn: String, timestamp: Long, packageName: String,
        appversion: String, systemLanguage: String, tag: String, duration: Long, hardware: String,
        software: String, businessData: String, extend: String, clear: Boolean, sync: Boolean
    ) {
        val event = EventInfo(
            correspondingId, mac, sn, timestamp, packageName, appversion, systemLanguage, tag, duration,
            hardware, software, businessData, extend, clear
        )
        val store = Runnable { ReporterManager.appDB.eventInfoDao.insertEvent(event) }
        if (sync) store.run() else Schedulers.io().scheduleDirect(store)
    }
}
