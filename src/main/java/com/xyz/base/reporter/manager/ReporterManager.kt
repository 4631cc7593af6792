/*
 * Moves stored events to the reporter service and runs two periodic reports, a channel report and
 * a heartbeat report, each built from a time window. init() must run first: it fills the lateinit
 * context, database, store and disposable container, and it seeds every window timestamp. start()
 * then picks the upload path from config.uploadStrategy. An upload reads the events from
 * lastUploadTime to now, sends them through uploadReportList, deletes them and then advances
 * lastUploadTime. Each poller keeps a last/current timestamp pair and an AtomicInteger period, and
 * the server can replace that period through result.intervalLength, which restarts the poller.
 */
package com.xyz.base.reporter.manager

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.room.Room
import com.xyz.base.app.device.DeviceInfo
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.reporter.alarm.AlarmScheduler
import com.xyz.base.reporter.alarm.TimeFormatter
import com.xyz.base.reporter.model.EventInfo
import com.xyz.base.reporter.model.SwitchEvent
import com.xyz.base.reporter.config.ReporterConfig
import com.xyz.base.reporter.db.AppDatabase
import com.xyz.base.reporter.listener.ActivityCountListener
import com.xyz.base.reporter.listener.SwitchEventListener
import com.xyz.base.reporter.service.TimedService
import com.xyz.base.reporter.dao.EventStore
import com.xyz.base.reporter.strategy.SwitchStateTracker
import com.xyz.base.reporter.strategy.UploadStrategy
import com.xyz.base.service.ServiceManager
import com.xyz.base.service.reporter.bean.ResultBody
import com.xyz.base.service.security.RESULT
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.CodecUtils
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.base.utils.Logger
import com.xyz.base.utils.SpUtils
import com.xyz.base.utils.cache.CacheManager
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

/**
 * 日志上报中心单例: 负责事件入库后的上传、频道轮询与心跳上报.
 */
@SuppressLint("StaticFieldLeak")
object ReporterManager : ActivityCountListener, SwitchEventListener {

    /**
     * The type value of the device type set in init() becomes the report type of every heartbeat
     * sent by queryErrorData.
     */
    enum class DeviceType(val type: Int) { MOBILE(7), TV(5) }

    /**
     * These type values go over the wire: config.appType.type selects the events in
     * uploadDataToServer, and appType.type is the first field of every channel and heartbeat
     * businessData string.
     */
    enum class AppType(val type: Int) { LIVE(2), VOD(1), LOOP(3), PB(4), TD(5) }

    /**
     * Created in init(), so uploadDataToServer throws before init() has run; it holds both the
     * event query and the nested upload subscriptions.
     */
    private lateinit var disposable: CompositeDisposable // 管理RxJava订阅的CompositeDisposable

    /**
     * Copied from config.context in init(); start() requires it to be an Application and throws
     * otherwise.
     */
    private lateinit var context: Context

    /**
     * Stays null until init(), and many methods here read it with !!, so they throw
     * NullPointerException when called earlier.
     */
    var config: ReporterConfig? = null
        private set

    /**
     * Built in init() with main-thread queries allowed and a destructive fallback migration, so a
     * schema change without a migration drops the stored events.
     */
    lateinit var appDB: AppDatabase

    /**
     * Event query and delete helper created in init(); every call to it here also passes appDB.
     */
    private lateinit var mEventInfoModel: EventStore

    /**
     * Last count seen by onActivityCountChanged, written under the class lock; elsewhere it is
     * only logged.
     */
    private var mBatchCount = 0

    /**
     * Created on the first start() call and kept for later calls.
     */
    private var lifecycleCallbacks: AppLifecycleObserver? = null

    /**
     * Stays null until start(); while it is null, sendData returns without recording anything.
     */
    private var batchReporter: BatchReporter? = null

    /**
     * Periodic upload subscription; startTimer disposes the previous one before it replaces it.
     */
    private var timerDisposable: Disposable? = null

    /**
     * Supplies the per-app-type durations for the channel and heartbeat reports; while it is null,
     * both queries fall back to zero values.
     */
    private var queryProvider: QueryDurationSecondsFunction? = null

    private var deviceType = DeviceType.TV

    /**
     * Preferences file named "Reporter"; it keeps lastUPTime across restarts so that uploads
     * resume from the last window end.
     */
    private var sharedPrefs: SpUtils? = null

    private var currentUploadTime: Long = 0//当前上报时间

    /**
     * Start of the next upload query window. init() loads it from preferences, with now as the
     * default, and it moves to currentUploadTime when an upload attempt ends, on success and on
     * error alike.
     */
    private var lastUploadTime: Long = 0//上次上报时间

    /**
     * Non-null while channel polling runs; stopChannelRequest's default callback sends a final
     * report only in that case.
     */
    private var channelDisposable: Disposable? = null

    /**
     * Start of the channel window read by queryChannelData; the polling tick and each server
     * response move it to currentChTime.
     */
    private var lastChTime = 0L//上次上报时间

    private var currentChTime = 0L//当前上报时间

    /**
     * Non-null while the heartbeat runs; stopHeartBeat's default callback sends a final heartbeat
     * only in that case.
     */
    private var heartBeatDisposable: Disposable? = null

    /**
     * Start of the heartbeat window read by queryErrorData; resetHBTime and setLastHBTime set it
     * directly.
     */
    private var lastHBTime = 0L//上次心跳时间

    private var currentHBTime = 0L//当前心跳时间

    /**
     * Counts uploads in flight. It goes up at the start of uploadDataToServer and down on an empty
     * result, on success or on error, and onSwitchEvent starts an upload only while it is zero.
     */
    private val uploadingCount = AtomicInteger(0)

    /**
     * Channel polling period in minutes as returned by the server; zero means config.retryCount is
     * used.
     */
    private val chIntervalCount = AtomicInteger(0)

    /**
     * Heartbeat period in minutes as returned by the server, zero meaning config.retryCount. Both
     * queryChannelData and queryErrorData read this counter to cap the reported window length.
     */
    private val hbIntervalCount = AtomicInteger(0)

    /**
     * Set through setTimeSummary; it computes the durations for a window from startTime to endTime
     * and an app type, given the store and the database.
     */
    interface QueryDurationSecondsFunction {

        // In the channel report, the first value of the pair caps the played duration and the
        // second value is appended as the last field unchanged.
        fun queryDurationSeconds(eventInfoModel: EventStore, appDb: AppDatabase, startTime: Long, endTime: Long, stype: AppType): Flowable<Pair<Int, Int>>

        // Returns milliseconds; queryErrorData divides them by 1000 and caps the result at the
        // heartbeat window length.
        fun queryDurationMillis(eventInfoModel: EventStore, appDb: AppDatabase, startTime: Long, endTime: Long, stype: AppType): Flowable<Long>

    }

    init {
        ArrayList<Any>()
        LinkedHashMap<Any, Any>()
        mutableMapOf(AppType.VOD to 0L, AppType.LIVE to 0L, AppType.LOOP to 0L, AppType.PB to 0L)
        mutableMapOf(AppType.VOD to 0L, AppType.LIVE to 0L, AppType.LOOP to 0L, AppType.PB to 0L)
    }

    /**
     * Joins four dash-separated parts: the package name, md5Middle of the APK signature plus the
     * salt, the last update time, and md5Middle of the device id, MAC, Build.TIME, last update
     * time and salt. The result depends only on device and install data, so it changes only when
     * those inputs change, for example after an update.
     */
    private fun buildDeviceKey(): String {
        val clearKey =
            "${context.packageName}-${
                CodecUtils.md5Middle(
                    "${AppUtils2.getApkSignature(context, this.context.packageName)}${keySalt()}"
                )
            }-${AppUtils2.getLastUpdateTime(context, context.packageName)}-${
                CodecUtils.md5Middle(
                    "${DeviceIdProvider.getDeviceId(context)}${DeviceIdProvider.getMacAddress()}${Build.TIME}${
                        AppUtils2.getLastUpdateTime(
                            context, context.packageName
                        )
                    }${keySalt()}"
                )
            }"
        return clearKey
    }

    /**
     * Appended to both hashed parts of buildDeviceKey, so changing it changes every key that is
     * sent.
     */
    private fun keySalt(): String {
        return "xyz.example"
    }


    /**
     * Without a provider the channel report sees (0, 0), so its played field becomes 0 whenever
     * the window is longer than 0 and its last field is 0.
     */
    private fun getdataTimeByType(
        appType: AppType,
        eventInfoModel: EventStore,
        appDB: AppDatabase,
        startTime: Long,
        endTime: Long,
    ): Flowable<Pair<Int, Int>> {
        return queryProvider?.queryDurationSeconds(eventInfoModel, appDB, startTime, endTime, appType) ?: Flowable.just(Pair(0, 0))
    }

    /**
     * Without a provider the third field of the heartbeat becomes 0.
     */
    private fun getErrorTimeByType(
        appType: AppType,
        eventInfoModel: EventStore,
        appDB: AppDatabase,
        startTime: Long,
        endTime: Long,
    ): Flowable<Long> {
        return queryProvider?.queryDurationMillis(eventInfoModel, appDB, startTime, endTime, appType) ?: Flowable.just(
            0L)
    }

    /**
     * Sends every event stored for config.appType between lastUploadTime and now, deletes each
     * event once the server has responded, then moves lastUploadTime to the window end and saves
     * it under lastUPTime.
     */
    @SuppressLint("CheckResult")
    fun uploadDataToServer() {

        Logger.info("上传数据")

        // Counted before the query starts, so onSwitchEvent sees an upload in progress and does
        // not start a second one.
        uploadingCount.incrementAndGet()

        currentUploadTime = System.currentTimeMillis()

        Logger.debug("uploadDataToServer currentUPTime = $currentUploadTime")

        Logger.debug("uploadDataToServer lastUPTime = $lastUploadTime")

        Logger.debug("uploadDataToServer currentUPTime $currentUploadTime -lastUPTime $lastUploadTime = ${currentUploadTime - lastUploadTime}")

        // config!! throws if init() has not run. Lists with no events release the counter and
        // are dropped before any upload is attempted.
        val disposables = mEventInfoModel.queryEventsByType(appDB, config!!.appType.type, lastUploadTime, currentUploadTime)
            .doOnSuccess { if (it.isEmpty()) uploadingCount.decrementAndGet() }
            .filter { it.isNotEmpty() }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({ list ->
                val uploadDisposable =
                    uploadReportList(list).doOnNext {

                        // 上传成功后删除已上报的记录
                        list.forEach { event -> mEventInfoModel.deleteEventById(appDB, event.id).blockingGet() }
                    }.subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe({
                            Logger.debug("aaaa")
                            // On success the window end becomes the start of the next query and is
                            // persisted, so a restart does not send these events again.
                            uploadingCount.decrementAndGet()
                            lastUploadTime = currentUploadTime

                            Logger.debug("uploadDataToServer subscribe lastUPTime = $lastUploadTime")

                            sharedPrefs?.putLong("lastUPTime", lastUploadTime)
                        }, {
                            it.printStackTrace()
                            // The error path also advances the window; deletion runs only in
                            // doOnNext, which fires only after the server has responded.
                            uploadingCount.decrementAndGet()
                            lastUploadTime = currentUploadTime

                            Logger.debug("uploadDataToServer subscribe lastUPTime = $lastUploadTime")

                            sharedPrefs?.putLong("lastUPTime", lastUploadTime)
                        })

                // The nested upload subscription goes into the same container as the query
                // subscription.
                disposable.add(uploadDisposable)
            }, {
                it.printStackTrace()
                uploadingCount.decrementAndGet()
            })

        disposable.add(disposables)
    }


    /**
     * Collapses the channel window to now, so the next report measures from this moment.
     */
    fun resetChTime() {
        currentChTime = System.currentTimeMillis()
        lastChTime = currentChTime
    }

    /**
     * Collapses the heartbeat window to now, so the next heartbeat measures from this moment.
     */
    fun resetHBTime() {
        currentHBTime = System.currentTimeMillis()
        lastHBTime = currentHBTime
    }

    /**
     * Measures the time since lastChTime, caps it at the heartbeat period times 60 and sends a
     * type 15 report as appType|channel|window|played|extra. Example: hbIntervalCount 0 and
     * retryCount 5 give a cap of 300 s. A 412 s window becomes 300, and a provider pair (250, 3)
     * gives "...|300|250|3". A negative window also becomes the cap.
     */
    private fun queryChannelData(
        appType: AppType,
        channelNoOrAlbumNo: String,
    ): Flowable<RESULT<ResultBody>> {
        // Both ends are captured in locals so that the string describes the queried window even if
        // the fields move on meanwhile.
        val localCurrentchTime = System.currentTimeMillis()
        currentChTime = localCurrentchTime
        val localLastchTime = lastChTime
        return this.getdataTimeByType(appType, mEventInfoModel, this.appDB, localLastchTime, localCurrentchTime)
            .compose(RxHelper.defaultTransformer())
            .flatMap {

                Logger.debug("异常总时间 $it")

                Logger.debug("localCurrentchTime $localCurrentchTime   LocalLastchTime $localLastchTime")

                val lastInterval: Int = if (hbIntervalCount.get() > 0) {
                    hbIntervalCount.get()
                } else {
                    config!!.retryCount.toInt()
                }

                // Rounded to whole seconds: 1499 ms gives 1 and 1500 ms gives 2.
                val seconds = ((localCurrentchTime - localLastchTime) / 1000F).roundToInt()
                val chtime =
                    if (seconds < 0 || lastInterval * 60 <= seconds) lastInterval * 60L
                    else {
                        seconds.toLong()
                    }
                // The played value is the smaller of the window length and the provider's first
                // value.
                requestReport(
                    15,
                    "${appType.type}|$channelNoOrAlbumNo|$chtime|${if (chtime > it.first) it.first else chtime}|${it.second}",
                    ""
                )
            }


    }

    /**
     * Heartbeat version of queryChannelData: the window runs from lastHBTime to now under the same
     * cap rule. The provider's milliseconds become whole seconds by integer division, so 2999 ms
     * gives 2, and are capped at the window. Example: a LIVE app, a 60 s window and 75000 ms give
     * "2|60|60". The extend field carries errorMessage() or an empty string.
     */
    private fun queryErrorData(
        appType: AppType,
        errorMessage: (() -> String)? = null,
    ): Flowable<RESULT<ResultBody>> {
        val localLastchTime = lastHBTime
        val localCurrentHBTime = System.currentTimeMillis()
        currentHBTime = localCurrentHBTime


        Logger.debug("localCurrentHBTime ${appType.type}  = $localCurrentHBTime")
        return getErrorTimeByType(appType, mEventInfoModel, this.appDB, localLastchTime, localCurrentHBTime)
            .flatMap {

                val lastInterval: Int = if (hbIntervalCount.get() > 0) {
                    hbIntervalCount.get()
                } else {
                    config!!.retryCount.toInt()
                }

                val seconds = ((localCurrentHBTime - localLastchTime) / 1000F).roundToInt()
                val hbtime =
                    if (seconds < 0 || lastInterval * 60 <= seconds) lastInterval * 60L
                    else {
                        seconds.toLong()
                    }

                Logger.debug("异常总时间 $it  currentHBTime is $localCurrentHBTime lastHBTime is $localLastchTime  hbtime=$hbtime")
                requestReport(
                    deviceType.type,
                    "${appType.type}|${hbtime}|${
                        if (it / 1000 <= hbtime) it / 1000 else hbtime
                    }",
                    errorMessage?.invoke() ?: ""
                )
            }
    }

    /**
     * Acts only under the BATCH and LAUNCH_PERIOD_BATCH strategies, where it stores the count
     * under the ReporterManager class lock and compares it with config.batchSize while no upload
     * is in flight.
     */
    override fun onActivityCountChanged(count: Int) {
        Logger.info("onBatchDataChanged $count")
        val uploadStrategy = config!!.uploadStrategy
        if (uploadStrategy == UploadStrategy.BATCH || UploadStrategy.LAUNCH_PERIOD_BATCH == uploadStrategy) {
            val batchSize = config!!.batchSize
            synchronized(ReporterManager::class.java) {
                mBatchCount = count
                Logger.verbose("ReporterManager-->onBatchDataChanged()_mBatchCount==$mBatchCount")
                if (count >= batchSize && uploadingCount.get() == 0) {
                }
            }
        }
    }

    override fun onSwitchEvent(switchEvent: SwitchEvent) {
        // Coming to the foreground counts as active. Going to the background marks the tracker
        // inactive without uploading.
        if (switchEvent.isForeground) {
            SwitchStateTracker.markActive()
            // Only APP_LAUNCH and LAUNCH_PERIOD_BATCH upload on a foreground switch, and only when
            // no upload is in flight.
            val uploadStrategy = config!!.uploadStrategy
            if (uploadStrategy == UploadStrategy.APP_LAUNCH || uploadStrategy == UploadStrategy.LAUNCH_PERIOD_BATCH) {
                Logger.info("Launch to upload")
                if (uploadingCount.get() == 0) {
                    uploadDataToServer()
                }
            }
        } else {
            SwitchStateTracker.markInactive()
        }
        Logger.verbose("ReporterManager-->switchEventChanged()_mBatchCount==$mBatchCount")
    }

    /**
     * Adds the device key, the last update time of packageName, and the board and build info, then
     * hands the record to batchReporter; clear and sync pass through unchanged.
     */
    fun sendData(
        correspondingId: Int, mac: String, sn: String, channelNoOrAlbumNo: Long, packageName: String,
        appversion: String, systemLanguage: String, businessData: String, extend: String,
        clear: Boolean = false, sync: Boolean = true
    ) {
        try {
            // Nothing is recorded until start() has created the batch reporter. Exceptions are
            // printed, never rethrown to the caller.
            val reporter = batchReporter ?: return
            val buildDeviceKey = buildDeviceKey()

            reporter.record(
                correspondingId, mac, sn, channelNoOrAlbumNo, packageName, appversion,
                systemLanguage,
                buildDeviceKey, AppUtils2.getLastUpdateTime(context, packageName), DeviceInfo.deviceBoardKey,
                DeviceInfo.buildVersionInfo,
                businessData, extend, clear, sync
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the shared fields from the given context and the device and sends them as type 6;
     * channelNoOrAlbumNo carries the current time in milliseconds.
     */
    fun reportWithType6(
        context: Context, businessData: String, extend: String, clear: Boolean = false, sync: Boolean = true
    ) {
        val correspondingId = 6
        val mac = DeviceIdProvider.getMacAddress()
        val deviceId = DeviceIdProvider.getDeviceId(context)
        val channelNoOrAlbumNo = System.currentTimeMillis()
        val name = context.packageName
        val version = AppUtils2.getVersionName(context, context.packageName)
        val languageCode = Locale.getDefault().language
        sendData(correspondingId, mac, deviceId, channelNoOrAlbumNo, name, version, languageCode, businessData, extend, clear, sync)
    }

    /**
     * Same as reportWithType6 except for the type, which is 1.
     */
    fun reportWithType1(
        context: Context, businessData: String, extend: String, clear: Boolean = false, sync: Boolean = true
    ) {
        val correspondingId = 1
        val mac = DeviceIdProvider.getMacAddress()
        val deviceId = DeviceIdProvider.getDeviceId(context)
        val channelNoOrAlbumNo = System.currentTimeMillis()
        val name = context.packageName
        val version = AppUtils2.getVersionName(context, context.packageName)
        val languageCode = Locale.getDefault().language

        sendData(
            correspondingId, mac, deviceId, channelNoOrAlbumNo, name, version, languageCode, businessData, extend, clear, sync
        )
    }

    /**
     * Sends one report straight to the reporter API without the local store. The request body is
     * EventInfo's toString() text with every double quote removed; refLive fills businessData and
     * pushId fills extend.
     */
    private fun requestReport(
        correspondingId: Int,
        refLive: String,
        pushId: String,
    ): Flowable<RESULT<ResultBody>> {

        return ServiceManager.createReporterApi().putData(
            EventInfo(
                type = correspondingId,
                mac = DeviceIdProvider.getMacAddress(),
                sn = DeviceIdProvider.getDeviceId(context),
                timestamp = System.currentTimeMillis(),
                packageName = context.packageName,
                appversion = AppUtils2.getVersionName(context, context.packageName),
                systemLanguage = Locale.getDefault().language,
                tag = buildDeviceKey(),
                duration = AppUtils2.getLastUpdateTime(context, context.packageName),
                hardware = DeviceInfo.deviceBoardKey,
                software = DeviceInfo.buildVersionInfo,
                businessData = refLive,
                extend = pushId,
            ).toString().replace("\"", "")
        )
    }

    /**
     * Converts the whole event list into a single request body, so one call covers all the events
     * that were queried.
     */
    private fun uploadReportList(list: List<EventInfo>): Flowable<RESULT<ResultBody>> {
        return ServiceManager.createReporterApi().putData(EventBodyConverter.convert(list))
    }

    /**
     * 按分钟周期发射, 每次发射前执行 [block] 作为过滤条件.
     */
    private fun createInterval(delay: Long, time: Long, appType: AppType, block: (AppType) -> Boolean)
            : Flowable<Long> {

        // Flowable.interval ticks on RxJava's computation scheduler by default; the pollers always
        // return true from block and use it to shift their timestamps on each tick.
        return Flowable.interval(delay, time, TimeUnit.MINUTES)
            .filter {
                block(appType)
            }
    }

    private fun createChannelPolling(
        delay: Long,
        time: Long,
        appType: AppType,
        channelNoOrAlbumNo: String,
    ): Flowable<RESULT<ResultBody>> {

        // Each tick makes the previous current time the window start; queryChannelData then reads
        // lastChTime and overwrites currentChTime with its own now.
        return createInterval(delay, time, appType) {
            lastChTime = currentChTime
            currentChTime = System.currentTimeMillis()

            Logger.debug("lastchTime is $lastChTime")

            Logger.debug("currentchTime is $currentChTime")

            Logger.debug("delay is $delay")

            Logger.debug("time is $time")

            true
        }.flatMap {
            queryChannelData(appType, channelNoOrAlbumNo)
        }
    }

    private fun createHeartBeatPolling(
        delay: Long,
        time: Long,
        appType: AppType,
        callback: (() -> String)? = null,
    ): Flowable<RESULT<ResultBody>> {

        // Each tick makes the previous current heartbeat time the window start before
        // queryErrorData reads lastHBTime.
        return createInterval(delay, time, appType) {
            Logger.debug("createHeardBeat ${appType.type} i")

            lastHBTime = currentHBTime

            currentHBTime = System.currentTimeMillis()

            Logger.debug("createHeardBeat ${appType.type} interval currentHBTime == $currentHBTime lastHBTime ==$lastHBTime")

            true
        }.flatMap {
            queryErrorData(appType, callback)
        }

    }

    /**
     * delay and time are only logged. The polling period is chIntervalCount, or config.retryCount
     * while that is zero, and it serves as both the initial delay and the period, in minutes.
     */
    @SuppressLint("CheckResult")
    fun startChannelRequest(
        appType: AppType,
        channelNoOrAlbumNo: String,
        delay: Long = config!!.retryCount,
        time: Long = config!!.retryCount,
    ) {

        fun createChannelData(): Disposable {

            val chinter: Long = if (chIntervalCount.get() == 0) {
                config!!.retryCount
            } else {
                chIntervalCount.get().toLong()
            }

            Logger.debug("startChannelRequest apptype is" + appType + " channelNo is " + channelNoOrAlbumNo + " delay " + delay + " time " + time + " interval " + chinter)

            // Stops any running poll with a null callback, so a restart sends no final report.
            stopChannelRequest(appType, channelNoOrAlbumNo, null)

            return createChannelPolling(chinter, chinter, appType, channelNoOrAlbumNo)
                .subscribe({

                    // A nonzero server interval that differs from the stored one disposes the
                    // polling and restarts it with the new period. Example: stored 0, server
                    // returns 10, so polling restarts and ticks every 10 minutes; a later response
                    // of 10 leaves it running.
                    if (it.result.intervalLength != 0) {
                        if (chIntervalCount.get() != it.result.intervalLength) {
                            channelDisposable?.dispose()

                            chIntervalCount.set(it.result.intervalLength)

                            startChannelRequest(
                                appType,
                                channelNoOrAlbumNo,
                                it.result.intervalLength.toLong(),
                                it.result.intervalLength.toLong()
                            )
                        }
                    }
                    // After each response the window start catches up with the last end, so the
                    // next report begins where this one stopped.
                    lastChTime = currentChTime
                }, {
                    it.printStackTrace()
                }, {
                })
        }

        channelDisposable = createChannelData()
    }

    /**
     * Works like startChannelRequest, with hbIntervalCount as the period; callback supplies the
     * extend text of every heartbeat report.
     */
    @SuppressLint("CheckResult")
    fun startHeartBeat(
        appType: AppType,
        delay: Long = config!!.retryCount,
        time: Long = config!!.retryCount,
        callback: (() -> String)? = null,
    ) {

        fun createErrorData() {

            val heartbtinter: Long = if (hbIntervalCount.get() == 0) {
                config!!.retryCount
            } else {
                hbIntervalCount.get().toLong()
            }

            Logger.debug("startHB apptype is" + appType + "} delay " + delay + " time " + time + " interval " + heartbtinter)

            // A null callback skips the final heartbeat while the heartbeat restarts.
            stopHeartBeat(appType, null)
            Logger.debug("startHB ${appType.type} interval currentHBTime == $currentHBTime lastHBTime ==$lastHBTime")
            heartBeatDisposable = createHeartBeatPolling(heartbtinter, heartbtinter, appType, callback)
                .compose(RxHelper.defaultTransformer())
                .subscribe({

                    // Same restart rule as the channel poller: only a nonzero interval that
                    // differs from hbIntervalCount restarts the heartbeat.
                    if (it.result.intervalLength != 0) {
                        if (hbIntervalCount.get() != it.result.intervalLength) {
                            heartBeatDisposable?.dispose()
                            hbIntervalCount.set(it.result.intervalLength)
                            startHeartBeat(
                                appType,
                                it.result.intervalLength.toLong(),
                                it.result.intervalLength.toLong(),
                                callback
                            )
                        }
                    }

                    lastHBTime = currentHBTime
                }, {
                    it.printStackTrace()
                }, {
                })
        }

        createErrorData()
    }

    /**
     * 停止频道轮询; 默认回调会在停止前补报一次当前频道数据.
     */
    fun stopChannelRequest(
        appType: AppType,
        channelNoOrAlbumNo: String,
        callback: ((AppType, String) -> Unit)? = { type, s ->
            if (channelDisposable != null) {
                // Sends one last channel report for the time since lastChTime and stores the
                // interval that the server returns, even zero, which makes the next start fall
                // back to config.retryCount.
                queryChannelData(
                    type,
                    s
                ).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    chIntervalCount.set(it.result.intervalLength)
                }, {
                    it.printStackTrace()
                }, {
                })
            }
        }
    ) {
        // The callback runs before disposal, so it still sees channelDisposable set and sends its
        // report.
        callback?.invoke(appType, channelNoOrAlbumNo)
        val current = channelDisposable
        if (current != null && !current.isDisposed) {
            current.dispose()
        }
        channelDisposable = null
    }

    /**
     * 停止心跳; 默认回调会在停止前补报一次心跳数据.
     */
    fun stopHeartBeat(
        appType: AppType,
        callback: ((AppType) -> Unit)? = { type ->
            Logger.debug("currentHBTime is $currentHBTime")
            if (heartBeatDisposable != null) {
                // Sends one last heartbeat with empty extend text and stores the returned
                // interval, zero included.
                queryErrorData(type).compose(RxHelper.defaultTransformer()).subscribe({
                    hbIntervalCount.set(it.result.intervalLength)
                }, {
                    it.printStackTrace()
                }, {
                })
            }
        }
    ) {
        // Runs before disposal, so the default callback still sees heartbeatDisposable set.
        callback?.invoke(appType)
        val current = heartBeatDisposable
        if (current != null && !current.isDisposed) {
            current.dispose()
        }
        heartBeatDisposable = null
    }


    /**
     * Passing null makes both duration queries report zeros.
     */
    fun setTimeSummary(provider: QueryDurationSecondsFunction?) {
        queryProvider = provider
    }

    val currentHeartBeatDisposable get() = heartBeatDisposable

    val currentDeviceType: DeviceType get() = deviceType

    /**
     * Returns the live counter object, so a caller can change the channel period directly.
     */
    val chCount get() = chIntervalCount

    val hbCount get() = hbIntervalCount

    val lastHeartBeatTime: Long get() = lastHBTime

    /**
     * Moves the start of the heartbeat window, so the next heartbeat measures from this time.
     */
    fun setLastHBTime(time: Long) {
        this.lastHBTime = time
    }

    fun setCurrentHBTime(time: Long) {
        this.currentHBTime = time
    }

    val lastUpload get() = lastUploadTime

    /**
     * Changes only the in-memory window start; preferences are written only when the next upload
     * ends.
     */
    fun setLastUploadTime(time: Long) {
        this.lastUploadTime = time
    }

    val sharedPreferences get() = sharedPrefs

    val channelDisp get() = channelDisposable


    val uploadCount get() = uploadingCount

    val currentHeartBeatTime: Long get() = currentHBTime

    val currentUpload get() = currentUploadTime

    /**
     * This must run before start(), sendData or any report, because the lateinit fields throw
     * until it has run.
     */
    fun init(config: ReporterConfig) {
        this.config = config
        this.context = config.context
        this.deviceType = config.deviceType
        this.sharedPrefs = SpUtils.getInstance(this.context.applicationContext, "Reporter")
        this.mEventInfoModel = EventStore()
        CacheManager.init(this.context)
        this.disposable = CompositeDisposable()

        // The database file name is fixed, so every init() call opens the same stored events.
        this.appDB = Room.databaseBuilder(this.context, AppDatabase::class.java, "anime_info")
            .allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .build()

        // All four window timestamps start at one instant, so the first channel and heartbeat
        // reports measure from init().
        val now = System.currentTimeMillis()
        lastChTime = now
        currentChTime = now
        lastHBTime = now
        currentHBTime = now

        // Without a saved lastUPTime, the first upload window starts at init time.
        val fallback = System.currentTimeMillis()
        this.lastUploadTime = sharedPrefs?.getLong("lastUPTime", fallback) ?: fallback
    }

    /**
     * 按上报策略启动监测: 启动上报、定时任务、周期上报或批量上报.
     */
    fun start() {

        if (config == null)
            throw NullPointerException("Monicat: The injected 'Configuration' INSTANCE is null.")

        // Runs under every strategy: it watches the event table, waits until 2 s pass without a
        // new list, uploads the current rows and deletes them once the server responds. The
        // subscription is kept in no field.
        this.appDB.eventInfoDao.observeEvents(true)
            .debounce(2L, TimeUnit.SECONDS)
            .filter { it.isNotEmpty() }
            .flatMap { list ->
                uploadReportList(list).doOnNext {
                    appDB.eventInfoDao.deleteEvents(list)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
                it.printStackTrace()
            }, {
            })
        val strategy = this.config!!.uploadStrategy

        // Created only when missing, so later start() calls reuse the same observer and reporter.
        if (this.lifecycleCallbacks == null)
            this.lifecycleCallbacks = AppLifecycleObserver()
        if (this.batchReporter == null)
            this.batchReporter = BatchReporter()

        val context = this.context
        // Registration needs an Application; any other context makes start() throw here, after the
        // table observer is already running.
        if (context is Application) {
            context.registerActivityLifecycleCallbacks(this.lifecycleCallbacks)
        } else {
            throw IllegalArgumentException("The injected context is not an INSTANCE of the application, and therefore the ActivityLifecycleCallbacks is not registered.")
        }

        // APP_LAUNCH uploads on foreground switches, BATCH listens to the batch reporter, PERIOD
        // runs startTimer, LAUNCH_PERIOD_BATCH combines all three, and TIMED_TASK schedules
        // TimedService at config.timedTaskTime.
        when (strategy) {
            UploadStrategy.APP_LAUNCH -> this.lifecycleCallbacks?.setListener(this)
            UploadStrategy.BATCH -> {
                this.batchReporter?.setListener(this)
                this.batchReporter?.start()
            }

            UploadStrategy.PERIOD -> {
                Logger.verbose("ReporterManager-->monitor()_periodTime==${this.config!!.periodSeconds}")
                this.startTimer()
            }

            UploadStrategy.LAUNCH_PERIOD_BATCH -> {
                this.lifecycleCallbacks?.setListener(this)
                this.startTimer()
                this.batchReporter?.setListener(this)
                this.batchReporter?.start()
            }

            UploadStrategy.TIMED_TASK -> {
                val timeMillis = config!!.timedTaskTime
                Logger.verbose("ReporterManager-->monitor()_TIMED_TASK_timeMillis==$timeMillis triggerTime==${TimeFormatter.format(timeMillis, "")}")
                // The repeat interval is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
                AlarmScheduler.scheduleRepeatingService(
                    context, timeMillis,
                    24 * 60 * 60 * 1000L, TimedService::class.java, TimedService.action()
                )
            }

            else -> {
            }
        }
    }


    /**
     * Fires at once and then every period on the IO scheduler, calling uploadDataToServer each
     * time. config.periodSeconds goes to interval with TimeUnit.MINUTES, so a value of 5 ticks
     * every 5 minutes. Exceptions thrown synchronously are caught and ignored.
     */
    private fun startTimer(period: Long = config!!.periodSeconds) {

        // Disposes any earlier timer, so repeated calls leave only one timer running.
        timerDisposable?.run {
            if (!isDisposed) {
                timerDisposable!!.dispose()

                Logger.info("定时器关闭")
            }
        }

        Logger.info("config!!.periodTime = ${this.config!!.periodSeconds}")
        Logger.info("定时器启动")
        timerDisposable = Flowable.interval(0L, period, TimeUnit.MINUTES) // 以分钟为单位发射定时事件
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                Logger.info("定时器启动")
                try {
                    uploadDataToServer()
                } catch (e: Exception) {
                }
            }
    }

}
