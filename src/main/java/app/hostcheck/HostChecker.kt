/*
 * Tracks whether a set of hosts can be reached. Each host's state is kept as one encrypted line in
 * a private file, and each host is probed again on a timer. Public calls are posted to one
 * HandlerThread. That thread reloads the file into the shared connectivities list, edits the list
 * under the class lock, writes it back and schedules probes. Each host has one current ProbeTask
 * in testTasks. Delayed messages and executor jobs compare their own task with that entry and stop
 * if it was replaced, so only the newest schedule records a result. init must run before any call
 * that reads or writes the file.
 */
package app.hostcheck

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.SparseLongArray
import androidx.core.util.keyIterator
import com.xyz.base.utils.CodecUtils
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.base.utils.Logger
import com.xyz.base.utils.SystemPropertiesUtils
import com.xyz.base.utils.isIp
import com.xyz.module.playproxy.PlayProxy
import java.io.File
import java.lang.ref.WeakReference
import java.net.URL
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.min

object HostChecker {
    /**
     * Combined with the persist.sys.l_log system property in isVerbose, this gates every log
     * helper below.
     */
    private var verbose = false

    /**
     * Set only by init. Each line holds one HostConnectivity.toString() encrypted with the MAC
     * address.
     */
    private lateinit var hostConnectivitiesFile: File

    /**
     * Maps each host to its current task, and the task's identity serves as a token. A pending
     * message or job that holds any other task for the host aborts.
     */
    private val testTasks = ConcurrentHashMap<String, ProbeTask>()

    /**
     * Holds (tag, callback) pairs. Changes go through the class lock, and submitTest calls the
     * callbacks while holding that same lock.
     */
    private val listeners = mutableListOf<Pair<Any, (String, Int) -> Unit>>()

    /**
     * A single thread, so probes run one at a time in the order they were submitted.
     */
    private var executor = Executors.newSingleThreadExecutor()

    /**
     * Created lazily, so the thread starts on first use. Every posted mutation and delayed test
     * runs on this one looper, which keeps them in sequence.
     */
    private val handler by lazy {
        val handlerThread = HandlerThread("host-trigger")
        handlerThread.start()
        Handler(handlerThread.looper)
    }

    /**
     * probeHost uses this to rewrite URLs for IP hosts and calls stopProxy on it after every
     * probe.
     */
    private val testStore by lazy {
        PlayProxy.createUrlRequest("host_test").apply {
            setEnabled(false)
        }
    }

    /**
     * An in-memory mirror of the file. Most paths call syncFromFile on it before reading.
     */
    private val connectivities = Collections.synchronizedList(mutableListOf<HostConnectivity>())

    /**
     * An unknown status is tested at once. Otherwise the delay is what remains of the current
     * status's expiry since updatedAt, capped at the full expiry and never below 0. For example,
     * expiry 60000 with updatedAt 20000 ms ago gives min(60000, 40000) = 40000, and an overdue
     * entry gives 0.
     */
    private fun scheduleTest(connectivity: HostConnectivity) {
        val testAfter = if (connectivity.status == HOST_STATUS_UNKNOWN)
            0L
        else {
            val expiry = min(
                connectivity.expiry,
                connectivity.updatedAt + connectivity.expiry - System.currentTimeMillis()
            )

            maxOf(0L, expiry)
        }

        val task = ProbeTask()
        // The old future is cancelled with interruption and the new task is installed before
        // posting. Any message still queued for the old task then sees a mismatch and stops.
        testTasks.remove(connectivity.host)?.future?.cancel(true)
        testTasks[connectivity.host] = task

        postTest(connectivity.host, testAfter, task)
    }

    /**
     * 测试域名有效性
     * @param host 域名或IP
     * @return 若该host有效返回true否则false
     */
    private fun probeHost(host: String): Boolean {
        // Any exception, including a connect or read timeout, makes the result false. The finally
        // block stops the proxy either way.
        return try {
            var url = "http://$host/speedtest?mac=${DeviceIdProvider.getMacAddress()}"
            // For an IP host the plain http URL goes to testStore, whose callback may replace it.
            // The wait is at most 3 s, and without a callback the original URL is used. Named
            // hosts use https.
            if (host.isIp()) {
                val latch = CountDownLatch(1)
                testStore.requestUrl(url) {
                    url = it
                    latch.countDown()
                }

                latch.await(3, TimeUnit.SECONDS)
            } else
                url = "https://$host/speedtest?mac=${DeviceIdProvider.getMacAddress()}"

            val reqLatch = CountDownLatch(1)
            val connection = URL(url).openConnection()

            connection.connectTimeout = 5000
            connection.readTimeout = 5000

            logTrace("Test host[$host] >>> Connect to $url")
            connection.connect()

            // The body is only logged. Success means the connection opened and the whole body was
            // read without an exception.
            val body = connection.getInputStream().use { it.readBytes() }.let {
                String(it, Charsets.UTF_8).trim()
            }

            logTrace("Test host[$host] >>> $url: $body")

            reqLatch.countDown()
            reqLatch.await(3, TimeUnit.SECONDS)

            true
        } catch (e: Exception) {
            logError("Test host[$host] >>> Err: $e")
            false
        } finally {
            testStore.stopProxy()
        }
    }

    /**
     * Turns "status:ms|status:ms" into a map keyed by status, so "1:60000|2:5000" gives {1=60000,
     * 2=5000}. Pieces without a colon are skipped, and a non-numeric value throws to the caller.
     */
    private fun parseExpires(field: String): SparseLongArray {
        return field.split("|")
            .filter {
                it.contains(":")
            }.fold(SparseLongArray()) { records, entry ->
                entry.split(":").let {
                    records.put(it[0].toInt(), it[1].toLong())
                }

                records
            }
    }

    /**
     * The fourth comma field of toString is the serialized expires, so this copies the host's
     * expiry map. Fewer than four fields gives an empty map.
     */
    private fun parseExpireField(connectivity: HostConnectivity): SparseLongArray {
        val items = connectivity.toString().split(",")
        return if (items.size >= 4)
            parseExpires(items[3])
        else
            SparseLongArray()
    }

    /**
     * trimExpired removes stale entries from the caller's list before writing. Every record is
     * encrypted on its own and written one per line, with a trailing newline.
     */
    private fun flushToFile(connectivities: MutableList<HostConnectivity>) {
        val connectivitiesCopy = mutableListOf<HostConnectivity>()

        trimExpired(connectivities)

        connectivitiesCopy.addAll(connectivities)

        logInfo("Flush list to file >>> ${connectivitiesCopy.joinToString { it.describe() }}")

        hostConnectivitiesFile.writeText(connectivitiesCopy.joinToString("\n") {
            CodecUtils.encryptPayload(
                DeviceIdProvider.getMacAddress(),
                it.toString()
            )
        } + "\n")
    }

    private fun ensureExecutor(): ExecutorService {
        if (executor.isShutdown)
            executor = Executors.newSingleThreadExecutor()

        return executor
    }

    /**
     * The token is checked twice. Before probing, so a job replaced while queued does nothing.
     * After probing, so a result from a replaced task is thrown away.
     */
    private fun submitTest(host: String, task: ProbeTask) {
        task.future = ensureExecutor()
            .submit(Runnable {
                if (task != testTasks[host])
                    return@Runnable

                val ret = probeHost(host)

                if (task != testTasks[host]) {
                    val curToken = Integer.toHexString(testTasks[host]?.hashCode() ?: 0)
                    val newToken = Integer.toHexString(task.hashCode())

                    logDebug("Token(new: old: $curToken, $newToken) has updated. abort Test($host, $ret)")
                    return@Runnable
                }

                val token = Integer.toHexString(task.hashCode())
                logDebug("Test result >>> $host, $ret, token($token)")
                // The file is reloaded under the class lock first, so the record is rebuilt from
                // the latest stored state.
                synchronizedCall(connectivities) { connectivities ->
                    syncFromFile(connectivities)
                    connectivities.mapInPlace { connectivity ->
                        if (connectivity.host == host) {
                            val now = System.currentTimeMillis()
                            // Gets a new status and updatedAt = now, while checkedAt is kept. On
                            // failure, lastTested keeps the first failure time if the host was
                            // already bad, else becomes now. Success resets it to -1. isExpired
                            // therefore measures a run of failures from its start.
                            HostConnectivity(
                                host,
                                parseExpireField(connectivity),
                                if (ret) HOST_STATUS_AVAIABLE else HOST_STATUS_BADNESS,
                                now,
                                connectivity.checkedAt,
                                if (!ret) {
                                    if (connectivity.status == HOST_STATUS_BADNESS)
                                        connectivity.lastTested
                                    else
                                        System.currentTimeMillis()
                                } else
                                    -1L
                            )
                        } else
                            connectivity
                    }
                    flushToFile(connectivities)
                    // Callbacks run on the executor thread while the class lock is held. Each
                    // receives the status from the refreshed list.
                    listeners.onEach {
                        connectivities.find { it.host == host }?.let { conn ->
                            it.second(host, conn.status)
                        }
                    }
                }
            })
    }

    /**
     * The message's obj is the task, so removeCallbacksAndMessages(task) drops any earlier pending
     * message for this task before a new one is sent.
     */
    private fun postTest(host: String, delay: Long, task: ProbeTask) {
        handler.removeCallbacksAndMessages(task)
        // When the message fires it checks the token and submits a probe. It then re-posts itself
        // after the host's expiry for the status currently in the file, which the probe may not
        // have updated yet. If the host is gone from the file, the chain ends.
        val msg = Message.obtain(handler) {
            if (testTasks[host] != task) {
                val curToken = Integer.toHexString(testTasks[host]?.hashCode() ?: 0)
                val newToken = Integer.toHexString(task.hashCode())
                logDebug("Token(now:$curToken old: $newToken) of $host has changed. Abort")
                return@obtain
            }
            submitTest(host, task)
            synchronizedCall(connectivities) {
                syncFromFile(it)
                it.find { it.host == host }?.let { connection ->
                    postTest(host, connection.expiry, task)
                }
            }
        }.apply {
            obj = task
        }

        handler.sendMessageDelayed(msg, delay)

        val token = Integer.toHexString(task.hashCode())
        logDebug("Post test $host after $delay with token($token)")
    }

    /**
     * Replaces elements by index, so the list's size and order stay the same.
     */
    private fun MutableList<HostConnectivity>.mapInPlace(transform: (HostConnectivity) -> HostConnectivity) {
        this.forEachIndexed { index, v ->
            this[index] = transform(v)
        }
    }

    private fun MutableList<HostConnectivity>.replaceIf(
        connectivity: HostConnectivity,
        predication: (HostConnectivity) -> Boolean
    ) {
        this.mapInPlace { v ->
            if (predication(v))
                connectivity
            else
                v
        }
    }

    /**
     * Locks the class object, the same lock that guards listeners. The lock is reentrant, so
     * nested calls from the same thread do not block.
     */
    private fun <R> synchronizedCall(
        connectivities: MutableList<HostConnectivity>,
        block: (MutableList<HostConnectivity>) -> R
    ): R {
        return synchronized(HostChecker::class.java) {
            block(connectivities)
        }
    }

    /**
     * The inverse of parseExpires. Keys come out in ascending order because SparseLongArray keeps
     * them sorted.
     */
    private fun serializeExpires(expires: SparseLongArray): String {
        return expires.keyIterator().asSequence().toList().joinToString("|") {
            "${it}:${expires[it]}"
        }
    }

    /**
     * Lines that fail to decrypt or parse are dropped without notice. Stale entries are trimmed
     * before the shared list's contents are replaced.
     */
    private fun syncFromFile(connectivities: MutableList<HostConnectivity>) {
        val connectivitiesCopy = hostConnectivitiesFile
            .readLines()
            .mapNotNull {
                try {
                    HostConnectivity(it)
                } catch (e: Exception) {
                    null
                }
            }
            .toMutableList()

        trimExpired(connectivitiesCopy)

        synchronized(connectivities) {
            connectivities.clear()
            connectivities.addAll(connectivitiesCopy)
        }

        logInfo("Sync connectivities from file >>> ${connectivities.joinToString { it.describe() }}")
    }

    /**
     * Removes entries that have been bad for over a day or unchecked for over two days, and
     * returns the same list. removeHosts is posted to the handler, so cancelling their tasks and
     * rewriting the file happen later.
     */
    private fun trimExpired(connectivities: MutableList<HostConnectivity>): MutableList<HostConnectivity> {
        val expiredItems = mutableListOf<HostConnectivity>()

        val it = connectivities.iterator()
        while (it.hasNext()) {
            val info = it.next()
            if (info.isExpired() || info.isOutdated()) {
                it.remove()
                expiredItems.add(info)
            }
        }
        if (expiredItems.isNotEmpty()) {
            logWarn("Trim HostConnectivity >>> ${expiredItems.joinToString { it.describe() }}")
            removeHosts(*expiredItems.map { it.host }.toTypedArray())
        }
        return connectivities
    }

    private fun logTrace(msg: String) {
        if (isVerbose())
            Logger.trace(msg)
    }

    private fun logDebug(msg: String) {
        if (isVerbose())
            Logger.debug(msg)
    }

    private fun logInfo(msg: String) {
        if (isVerbose())
            Logger.info(msg)
    }

    private fun logWarn(msg: String) {
        if (isVerbose())
            Logger.warn(msg)
    }

    private fun logError(msg: String) {
        if (isVerbose())
            Logger.error(msg)
    }

    fun isVerbose() = verbose || SystemPropertiesUtils.getProperty("persist.sys.l_log", "false").toBoolean()

    /**
     * Creates an empty file if none exists and connects PlayProxy. dumpLog then loads the file and
     * schedules a test for every stored host.
     */
    fun init(context: Context) {
        val filesDir = File(context.filesDir, "host_connectivities")
        if (!filesDir.exists())
            filesDir.createNewFile()

        hostConnectivitiesFile = filesDir

        WeakReference(context)
        PlayProxy.connect(context)

        dumpLog()
    }

    /**
     * Reads the in-memory list without reloading the file. It returns unknown when the host is
     * absent or the list has not been loaded yet.
     */
    fun getHostStatus(host: String) =
        connectivities.toMutableList().find { it.host == host }?.status ?: HOST_STATUS_UNKNOWN

    /**
     * Runs on the handler. Tasks are dropped from testTasks first, so pending messages abort on
     * the token check. Running futures are cancelled, then the entries are removed and the file is
     * rewritten.
     */
    fun removeHosts(vararg hosts: String) {
        handler.post {
            val removeTasks = hosts.map {
                it to testTasks.remove(it)
            }

            removeTasks.forEach { (host, task) ->
                handler.removeCallbacksAndMessages(host)
                task?.future?.cancel(true)

                // This is -1 when the host had no task.
                val token = task?.hashCode()?.let { Integer.toHexString(it) } ?: -1

                logDebug("Remove $host[token: $token]")
            }

            synchronizedCall(connectivities) { list ->
                val it = list.iterator()
                val removeItems = mutableListOf<HostConnectivity>()

                while (it.hasNext()) {
                    val item = it.next()
                    if (item.host in hosts) {
                        it.remove()
                        removeItems.add(item)
                    }
                }

                flushToFile(list)
            }
        }
    }

    fun removeListeners(tag: Any) {
        synchronized(HostChecker::class.java) {
            listeners.removeAll { it.first == tag }
        }
    }

    /**
     * Posted with no delay. It prints the stored entries as a tree, then schedules a test for each
     * one, iterating over a copy.
     */
    fun dumpLog() {
        handler.postDelayed({
            synchronizedCall(connectivities) { _ ->
                syncFromFile(connectivities)

                logDebug("Local host connectivities log: ")
                connectivities.forEachIndexed { index, it ->
                    when (index) {
                        0 ->
                            logDebug("   ┌ $it")
                        connectivities.lastIndex ->
                            logDebug("   └ $it")
                        else ->
                            logDebug("   ├ $it")
                    }
                }

                connectivities
                    .toMutableList()
                    .forEach {
                        scheduleTest(it)
                    }
            }
        }, 0)
    }

    /**
     * Every status gets an expiry. The bad and unknown values default to availableExpire.
     */
    fun putHostExpires(
        host: String,
        availableExpire: Long,
        badnessExpire: Long = availableExpire,
        unknownExpire: Long = availableExpire,
        status: Int? = null,
        markChecked: Boolean = false
    ) {
        // Expire duration (ms) keyed by host status
        val expires = SparseLongArray()
        expires.put(HOST_STATUS_BADNESS, badnessExpire)
        expires.put(HOST_STATUS_AVAIABLE, availableExpire)
        expires.put(HOST_STATUS_UNKNOWN, unknownExpire)

        upsertHost(host, expires, status, markChecked)
    }

    /**
     * For an existing host, expires is replaced and status is kept unless given. updatedAt is
     * reset only with markChecked, and checkedAt always becomes now, which delays isOutdated.
     * lastTested keeps the first bad time, is unchanged for a null status and is -1 otherwise. A
     * host without a record starts as unknown by default, so scheduleTest probes it at once.
     */
    fun upsertHost(host: String, expires: SparseLongArray, status: Int?, markChecked: Boolean) {
        handler.post {
            synchronizedCall(connectivities) { connectivities ->
                syncFromFile(connectivities)
                val connectivity = connectivities.find { it.host == host }
                val desp = if (connectivity != null) {
                    val newConn = HostConnectivity(
                        host,
                        expires,
                        status ?: connectivity.status,
                        if (markChecked) System.currentTimeMillis() else connectivity.updatedAt,
                        System.currentTimeMillis(),
                        when (status) {
                            HOST_STATUS_BADNESS -> if (connectivity.status == HOST_STATUS_BADNESS)
                                connectivity.lastTested
                            else
                                System.currentTimeMillis()

                            null -> connectivity.lastTested
                            else -> -1
                        }
                    )
                    connectivities.replaceIf(newConn) {
                        it.host == host
                    }
                    flushToFile(connectivities)
                    if (markChecked)
                        // An existing host is rescheduled only when markChecked is true. Otherwise
                        // its current timer chain continues.
                        scheduleTest(newConn)

                    "but local host connectivity exist, and just update (${newConn.describe()})"
                } else {
                    val newConn = HostConnectivity(
                        host,
                        expires,
                        status ?: HOST_STATUS_UNKNOWN,
                        System.currentTimeMillis(),
                        System.currentTimeMillis(),
                        if (status == HOST_STATUS_BADNESS) System.currentTimeMillis() else -1L
                    )

                    connectivities += newConn
                    flushToFile(connectivities)
                    scheduleTest(newConn)

                    "and write host connectivity(${newConn.describe()}) to local file and build test task"
                }

                logDebug("Added $host to check, $desp")
            }
        }
    }

    /**
     * With a null tag, the listener itself becomes the tag, so removeListeners must receive that
     * same function instance.
     */
    fun addListener(listener: (String, Int) -> Unit, tag: Any?) {
        synchronized(HostChecker::class.java) {
            listeners += (tag ?: listener) to listener
        }
    }

    @SuppressLint("SimpleDateFormat")
    class HostConnectivity {
        val host: String
        val status: Int
        val updatedAt: Long

        private var expires = SparseLongArray()
        var lastTested = -1L
            private set
        val checkedAt: Long

        /**
         * Throws if the line does not decrypt into at least six fields of the expected types.
         * syncFromFile catches this and skips the line.
         */
        constructor(line: String) {
            val installedHost = CodecUtils.decryptPayload(
                DeviceIdProvider.getMacAddress(),
                line
            ).split(",")
            this.host = installedHost[0]
            this.status = installedHost[1].toInt()
            this.updatedAt = installedHost[2].toLong()
            this.expires = HostChecker.parseExpires(installedHost[3])
            this.lastTested = installedHost[4].toLong()
            this.checkedAt = installedHost[5].toLong()
        }

        constructor(
            pHost: String,
            pExpire: SparseLongArray,
            status: Int,
            lastSuccess: Long,
            lastChecked: Long,
            lastTested: Long
        ) {
            this.host = pHost
            this.expires = pExpire
            this.status = status
            this.updatedAt = lastSuccess
            this.checkedAt = lastChecked
            this.lastTested = lastTested
        }

        /**
         * The expiry for the current status. It is 0 when the map has no entry for that status.
         */
        val expiry: Long
            get() = this.expires.get(this.status)

        // Marked bad more than a day ago
        fun isExpired() = if (lastTested > 0L)
            System.currentTimeMillis() - lastTested > 86400000L
        else
            false

        // Not checked for more than two days
        fun isOutdated() = System.currentTimeMillis() - checkedAt > 86400000L * 2

        /**
         * A short label for logs, such as "host[OK]". Unknown codes are shown as numbers.
         */
        fun describe(): String {
            val status = when (this.status) {
                HOST_STATUS_UNKNOWN -> "Unknown"
                HOST_STATUS_AVAIABLE -> "OK"
                HOST_STATUS_BADNESS -> "Bad"
                else -> this.status.toString()
            }

            return "$host[$status]"
        }

        override fun toString(): String {
            return "$host,$status,$updatedAt,${HostChecker.serializeExpires(expires)},$lastTested,$checkedAt"
        }
    }

    /**
     * Compared by identity with the entry in testTasks. submitTest fills in future so that later
     * replacements can cancel it.
     */
    private class ProbeTask(var future: Future<*>? = null)
}

/**
 * Status codes stored as integers in the file and used as keys of each host's expiry map.
 */
const val HOST_STATUS_UNKNOWN = 0
const val HOST_STATUS_AVAIABLE = 1
const val HOST_STATUS_BADNESS = 2
