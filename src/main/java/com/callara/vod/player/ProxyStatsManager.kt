/*
 * Tracks buffering, prepare and seek stalls during video playback and asks a listener to replay
 * when they last too long. It also hands playback URLs to a proxy and reports on the proxy. The
 * player calls the onPrepare, onBuffering and onSeek hooks, and each hook opens or closes a
 * BufferEvent in one of three insertion-ordered sets. startMonitor polls the three sums every
 * second. When a sum reaches its threshold, notifyReplay clears every set and calls the listener,
 * so counting starts again from zero. The seeking flag and seekTimestamp decide whether a new
 * stall counts as part of a seek or as an ordinary buffer.
 */
package com.callara.vod.player

import android.content.Context
import android.os.RemoteException
import app.hostcheck.HostChecker
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.utils.Logger
import com.xyz.module.playproxy.PlayProxy
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.max

object ProxyStatsManager {

    private val proxyConfig: PlayProxy.UrlProxyRequest by lazy { PlayProxy.createUrlRequest("vod") }
    private val proxyAgent: PlayProxy.TagProxy by lazy { PlayProxy.createTagRequest("vod") }

    /**
     * LinkedHashSet keeps insertion order, so firstOrNull in the sum helpers and in endFirstEvent
     * always finds the oldest event. BufferEvent does not override equals, so two events never
     * merge.
     */
    private val bufferEvents: MutableSet<BufferEvent> by lazy { LinkedHashSet<BufferEvent>() }
    private val prepareEvents: MutableSet<BufferEvent> by lazy { LinkedHashSet<BufferEvent>() }
    private val seekEvents: MutableSet<BufferEvent> by lazy { LinkedHashSet<BufferEvent>() }

    // sums the durations of all events that have not expired yet
    private val bufferSumFn = { it: MutableSet<BufferEvent> ->
        val events = it.toMutableList()
        val iterator = events.iterator()
        val expiredEvents = mutableListOf<BufferEvent>()
        while (iterator.hasNext()) {
            val e = iterator.next()
            if (e.isExpired) {
                iterator.remove()
                expiredEvents.add(e)
            }
        }
        events.sumBy { e -> e.bufferDuration.toInt() }.toLong()
    }

    /**
     * Only the oldest event counts here, so an ongoing stall of 3000 ms yields 3000 however many
     * events follow it.
     */
    private val latestSumFn = { it: MutableSet<BufferEvent> -> it.firstOrNull()?.bufferDuration ?: 0L }
    private var statsTimer: Disposable? = null

    var lastAgentedUrl: Pair<String, String>? = null
        private set

    /**
     * Without the proxy, stalls add up over the last 60 s. With the proxy, only the oldest event's
     * length counts toward the 5000 ms replay threshold.
     */
    val bufferSum get() = if (!isProxyEnabled) bufferSumFn(bufferEvents) else latestSumFn(bufferEvents)

    val prepareSum get() = latestSumFn(prepareEvents)

    val seekSum get() = latestSumFn(seekEvents)

    val proxyAddress get() = proxyConfig.getProxyAddress()

    val isProxyEnabled get() = proxyConfig.isReady()

    private var seeking = false

    private var seekTimestamp = 0L

    /**
     * True only while a seek is pending and less than 8000 ms have passed since the seek, or since
     * the last buffering start during that seek.
     */
    private val isRecentSeek get() = System.currentTimeMillis() - seekTimestamp < 8000L && seeking

    /**
     * The old enabled value decides whether reset turns the proxy off, so reset must run before
     * the new value is stored.
     */
    fun setEnabled(enabled: Boolean = false) {

        reset()

        this.enabled = enabled
    }

    /**
     * Dropping the replay listener means a replay fired after a reset reaches no one until
     * setReplayListener is called again.
     */
    fun reset() {

        replayListener = null

        proxyConfig.stopProxy()

        bufferEvents.clear()
        prepareEvents.clear()
        seekEvents.clear()

        if (enabled) {
            setProxyEnabled(false)
        }
    }

    /**
     * The polling subscription is disposed last, so no further ticks read the cleared sets.
     */
    fun release(context: Context) {

        reset()

        PlayProxy.disconnect(context)

        statsTimer?.dispose()

    }

    /**
     * The value goes straight to setPaused, and the proxy is also stopped whenever the value is
     * false.
     */
    fun setProxyEnabled(value: Boolean) {
        proxyConfig.setPaused(value)

        if (!value) {
            proxyConfig.stopProxy()
        }
    }

    fun getAgentedUrl(url: String, onGetAgentedUrl: (String) -> Unit) {
        val start = System.currentTimeMillis()
        // An HLS playlist and its first segments are fetched into the proxy's cache meanwhile.
        if (url.substringBefore('?').endsWith(".m3u8")) loadProxyUrl(url, 0L, 3)
        // The callback first hands the proxied URL to the caller and then logs it. lastAgentedUrl
        // is updated after that, so inside onGetAgentedUrl it still holds the previous pair.
        proxyConfig.requestUrl(url) { u ->

            onGetAgentedUrl(u)

            Logger.info("========================================================================================================")
            Logger.info("enable     >>> $isProxyEnabled")
            Logger.info("url        >>> $url")
            Logger.info("agentedUrl >>> $u")
            Logger.info("cost       >>> ${System.currentTimeMillis() - start}")
            Logger.info("========================================================================================================")

            lastAgentedUrl = url to u
        }
    }

    @Throws(RemoteException::class)
    fun loadProxyUrl(url: String, lastUpdateTs: Long, vodId: Int) {

        // Any earlier tag request is stopped first, so only one preload runs at a time.
        proxyAgent.stop()
        proxyAgent.requestProxy(url, lastUpdateTs, vodId)
    }

    fun schedulePeriodicCheck() {
        // Host expiry is registered only while the proxy is running, since its current URL is used
        // as the host.
        if (proxyConfig.isRunning()) {

            HostChecker.putHostExpires(
                proxyConfig.getCurrentUrl(),
                43200000L,
                600000L,
                0,
                1,
                true
            )
        }
    }

    private var replayListener: ((replay: Boolean, values: Array<out Any?>) -> Unit)? = null

    fun setReplayListener(block: (replay: Boolean, values: Array<out Any?>) -> Unit) {
        replayListener = block
    }

    fun clearEvents() {
        bufferEvents.clear()
        prepareEvents.clear()
        seekEvents.clear()
    }

    /**
     * The events are cleared before the listener runs, so the next ticks start from zero and the
     * same stall cannot fire twice.
     */
    private fun notifyReplay(replay: Boolean, vararg values: Any?) {
        Logger.info("Replay >>> proxy: $isProxyEnabled, ${values.joinToString()}")

        clearEvents()

        replayListener?.invoke(replay, values)
    }

    private fun setSeeking(seeking: Boolean) {
        this.seeking = seeking
        if (seeking) {
            this.seekTimestamp = System.currentTimeMillis()
        }
    }

    fun enableProxy(enable: Boolean) {
        setProxyEnabled(enable)

        notifyReplay(false, "enable_proxy")
    }

    fun onBufferingStart() {

        val recentSeek = isRecentSeek

        // During a recent seek, the seek timestamp is refreshed, so several rebuffers in a row all
        // count as part of the seek.
        val events = if (recentSeek) {
            seekTimestamp = System.currentTimeMillis()
            seekEvents
        } else {
            bufferEvents
        }

        events.startEvent()

        Logger.debug("On buffering start >>> bufferSum: $bufferSum, seekSum: $seekSum, seek: $recentSeek")
    }

    fun onBufferingEnd() {

        val recentSeek = isRecentSeek

        val sum = when {
            recentSeek -> {
                setSeeking(false)
                // The seek sum is read before the set is cleared, so it is logged once and then
                // discarded.
                try { seekSum } finally { seekEvents.clear() }
            }

            else -> {
                // The oldest event that is still open gets its end time.
                bufferEvents.endFirstEvent()
                0L
            }
        }

        Logger.debug("On buffering end >>> bufferSum: $bufferSum, seekSum: ${sum}, seek: $recentSeek")
    }

    fun onPrepareStart() {
        Logger.debug("On prepare start")
        prepareEvents.startEvent()
    }

    fun onPrepareEnd() {
        Logger.debug("On prepare end >>> prepareSum: $prepareSum")
        // The prepare set is cleared as soon as preparing ends, so prepareSum only grows while a
        // prepare is still open.
        prepareEvents.clear()

        HostChecker.putHostExpires(
            proxyConfig.getCurrentUrl(),
            43200000L,
            600000L,
            0,
            1,
            true
        )
    }

    fun onSeek() {
        // Stalls from before the seek are dropped, so they cannot add to the new position's buffer
        // sum.
        bufferEvents.clear()
        seekEvents.clear()

        Logger.debug("On seek")

        setSeeking(true)
    }

    fun startMonitor(context: Context) {

        PlayProxy.connect(context)

        // seconds; the player starts a monitor per source, so the previous one stops here.
        statsTimer?.dispose()
        statsTimer = Flowable.interval(1L, TimeUnit.SECONDS)
            .compose(RxHelper.defaultTransformer())
            .subscribe {
                val bs = bufferSum
                val ss = seekSum
                val ps = prepareSum

                val max = maxOf(bs, ss, ps)

                if (max > 0L) {

                    Logger.debug("Sum in last 60s >>> bufferSum: $bs/${5000L}, seekSum: ${ss}/${8000L}, prepareSum: ${ps}/${8000L}")

                    // Only one replay fires per tick, and the checks run in order: prepare at 8000
                    // ms, then buffer at 5000 ms, then seek at 8000 ms.
                    when {
                        ps >= 8000L -> notifyReplay(true, "prepare", ps)
                        bs >= 5000L -> notifyReplay(true, "buffer", bs)
                        ss >= 8000L -> notifyReplay(true, "seek", ss)
                    }
                }
            }
    }

    private fun MutableSet<BufferEvent>.startEvent() {
        val event = BufferEvent(skipOffset = 0L, viaProxy = isProxyEnabled)
        event.start()

        this += event

        if (isProxyEnabled && proxyConfig.isRunning()) {

            Logger.info("Start to check proxy")
        }
    }

    private fun MutableSet<BufferEvent>.endFirstEvent() {
        firstOrNull { !it.isEnded }?.end()
    }

    private class BufferEvent(
        private val skipOffset: Long,
        private val viaProxy: Boolean
    ) {

        private var started = false
        private var ended = false

        private var startTime = -1L
        private var endTime = -1L

        val bufferDuration: Long
            get() = when {
                // Both durations use the clamped start, so no event can report more than 60000 ms.
                // For example, an open event started 90 s ago reports 60000.
                isStarted && isEnded -> max(getEndTime() - (getStartTime() + skipOffset), 0L)
                isStarted -> max(System.currentTimeMillis() - (getStartTime() + skipOffset), 0L)
                else -> 0L
            }

        val isStarted get() = started

        val isEnded get() = ended

        /**
         * An event that is still open never expires. An ended event expires once more than 60 s
         * have passed since its end.
         */
        val isExpired get() = System.currentTimeMillis() - (if (endTime < 0L) System.currentTimeMillis() else endTime) > 60000L

        fun start() {
            startTime = System.currentTimeMillis()
            started = true
        }

        fun end() {
            endTime = System.currentTimeMillis()
            ended = true
        }

        override fun toString(): String {
            return "BufferEvent[hash:${Integer.toHexString(this.hashCode())}, start: ${getStartTime()}(${isStarted}), end: ${getEndTime()}(${isEnded}), skip: ${skipOffset}, duration: $bufferDuration, isExpired: ${isExpired}, proxy: ${viaProxy}]"
        }

        // the start time is clamped to the last 60 seconds
        private fun getStartTime(): Long {
            val zoneTime = System.currentTimeMillis()
            val headTime = startTime
            return if (zoneTime - headTime > 60000L) {
                zoneTime - 60000L
            } else {
                headTime
            }
        }

        private fun getEndTime() = if (endTime < 0L) System.currentTimeMillis() else endTime
    }

    private var enabled = false
}
