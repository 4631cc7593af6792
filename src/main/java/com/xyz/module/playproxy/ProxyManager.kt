/*
 * Rewrites a stream URL so that it points at a loopback port, and keeps a relay process from
 * ProxyProcessManager running between that port and the stream's IP host on one background thread.
 * startProxy stops any earlier loop and submits a ProxyLoop, which starts the relay, waits for it
 * to exit and starts it again until running is cleared or loopId moves on. The caller's callback
 * gets one URL, posted through the main-thread Handler. checkProxyHealth probes the local URL on a
 * short-lived thread and only stops the relay process, leaving running and loopId as they are.
 */
package com.xyz.module.playproxy

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.xyz.base.utils.Logger
import com.xyz.base.utils.SystemPropertiesUtils
import com.xyz.base.utils.isIp
import java.io.BufferedReader
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * A port of 0 makes localPort pick a free ephemeral port on first use; any other value is used as
 * given.
 */
class ProxyManager(private val context: Context, port: Int = 0) {

    companion object {
        //最小健康检查时间间隔
        private const val MIN_CHECK_INTERVAL = 10 * 1000L

        class ProxyStartNotifier(private val callback: ProxyCallback?, private val url: String?):Runnable{
            override fun run() {
                callback?.onUrlReady(url)
            }
        }
        /**
         * Calls the same onUrlReady as ProxyStartNotifier, so callers can tell failure apart only
         * by the URL they receive, which is the original unproxied one.
         */
        class ProxyStartFailNotifier(private val callback: ProxyCallback?, private val url: String?):Runnable{
            override fun run() {
                callback?.onUrlReady(url)
            }
        }
    }

    interface ProxyCallback {
        fun onUrlReady(url: String?)
    }

    //代理线程
    private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
    /**
     * Set true by startProxy and cleared by stopProxy, or by ProxyLoop after a non-interrupt
     * error.
     */
    private val running = AtomicBoolean(false)
    private val mainHandler by lazy { Handler(Looper.getMainLooper())  }

    //本地起的代理服务器的端口
    private val localPort by lazy {
        // Being lazy, the port is chosen once per instance and reused by every later startProxy
        // call.
        if (port == 0) {
            ServerSocket(0).let {
                it.localPort.also { _ -> it.close() }
            }
        } else {
            port
        }
    }
    var remoteHost = ""
        private set
    var remotePort = 0
        private set
    private val proxyServer by lazy { ProxyProcessManager(context) }
    private var proxyTask: Future<*>? = null
    private var healthCheck:(() -> Boolean)? = null
    private val checking = AtomicBoolean(false)
    /**
     * Each ProxyLoop copies this value when it is built, and stopProxy increments it, so any older
     * loop sees a mismatch and exits.
     */
    private val loopId = AtomicLong(0)
    /**
     * Starts at construction time, so no health check can run within the first 10 s.
     */
    private val lastCheckTime = AtomicLong(System.currentTimeMillis())


    //只检测不重启代理
    fun checkProxyHealth():Boolean{
        //没有检测项，不检测
        if (healthCheck == null) {
            // A false result always means no check was started.
            return false
        }
        val current = System.currentTimeMillis()
        //间隔太短的检测忽略
        if (current - lastCheckTime.get() < MIN_CHECK_INTERVAL) {
            return false
        }
        //若正在检测时又触发检测
        if (checking.get()) {
            Logger.warn("Checking proxy state")
            return false
        }
        // Cleared by the check thread when it finishes, so checks never overlap.
        checking.set(true)
        Thread(Runnable {
            Logger.verbose("Start to check proxy state")
            if (healthCheck?.invoke() != true) {
                Logger.notice("Bad Proxy, destroy proxy process >>> ${runCatching {
                    proxyServer.stop()
                }}")
            } else {
                Logger.info("Good proxy !!")
            }
            checking.set(false)
        }).start()
        //记录此次检测时间
        lastCheckTime.set(current)
        // lastCheckTime was set on this thread, so a call 5 s later returns false even if the
        // check is still running.
        return true
    }

    fun startProxy(url: String, callback: ProxyCallback) {
        val m3u8Uri = Uri.parse(url)
        // A system property can override the host. A blank value or the text "null" falls back to
        // the URL's own host.
        var targetHost:String? = SystemPropertiesUtils.getProperty("persist.sys.udp_ip", "")
        if (targetHost.isNullOrBlank() || "null".equals(targetHost, true)) {
            targetHost = m3u8Uri.host
        }
        // This is -1 when the URL has no explicit port; ProxyLoop then uses the 40011..40040
        // range.
        val targetPort = m3u8Uri.port
        // Shared by the failure path and every retry of the loop; whoever posts first clears it,
        // so the callback fires at most once.
        val proxyCallbackRef = Ref.ObjectRef<ProxyCallback?>().apply { this.element = callback }
        val localAddr = "127.0.0.1"
        val localUrl = url.replace(m3u8Uri.authority?:"", "${localAddr}:$localPort")
        // Must run before ProxyLoop is constructed, so the new loop captures the incremented
        // loopId while the old loop sees a stale one.
        stopProxy()
        //代理
        if (targetHost != null && targetHost.isIp()) {
            running.set(true)
            proxyTask = executor.submit(ProxyLoop(targetHost, targetPort, localAddr, proxyCallbackRef, localUrl))
            // 设置代理健康检查：通过本地代理请求一次，超时视为代理不可用
            healthCheck = fun():Boolean{
                var flag = true
                val path =  localUrl.split("?").first() + "?session=" + m3u8Uri.getQueryParameter("session")
                val pathNew = path + "&ip=" + m3u8Uri.getQueryParameter("ip") + "&country=" + m3u8Uri.getQueryParameter("country")
                try {
                    val resp = (URL(pathNew).openConnection()).apply {
                        connectTimeout = 3000
                        readTimeout = 3000
                        connect()
                    }.getInputStream().use { it.readBytes() }
                    Logger.debug("Do http get by proxy >>> ${true}, ${pathNew} -> ${String(resp)}")
                } catch (e: Throwable) {
                    flag = e !is SocketTimeoutException
                    Logger.debug("Do http get by proxy >>> ${flag}, ${pathNew} -> $e")
                }
                return flag
            }
        } else {
            Logger.debug("Can't agent this url because its host does not a ip>>> $url")
            proxyCallbackRef.element?.let {
                // Reports the original URL after 16 ms, so the player can use the stream without
                // the relay.
                mainHandler.postDelayed(ProxyStartFailNotifier(it, url), 16)
                proxyCallbackRef.element = null
            }
        }
    }

    fun stop(){
        stopProxy()
    }

    /**
     * running and loopId change first, so a loop whose wait ends after the relay is stopped leaves
     * instead of restarting it. cancel(true) then interrupts a loop that is still blocked.
     */
    private fun stopProxy() {
        running.set(false)
        loopId.incrementAndGet()
        Logger.info("set running >>> ${running.get()}")
        proxyServer.stop()
        proxyTask?.cancel(true)
        proxyTask = null
        Logger.info("Stop proxy")
    }

    private inner class ProxyLoop(private val targetHost: String, private val targetPort: Int, private val localHost: String, private val callbackRef: Ref.ObjectRef<ProxyCallback?>, private val proxiedUrl: String) : Runnable {
        /**
         * Read when the object is created in startProxy, after stopProxy has already incremented
         * loopId.
         */
        private val id = loopId.get()
        override fun run() {
            // Holds the manager's monitor for the whole loop, so only one loop at a time can drive
            // proxyServer.
            synchronized(this@ProxyManager) {
                Logger.info("[${this@ProxyManager}] $targetHost, $targetPort, $localHost, ${localPort}, ${running.get()}")
                while (running.get() && id == loopId.get()) {
                    Logger.debug("[${this@ProxyManager}]Proxy thread >>> ${Thread.currentThread()}, isInterrupted: ${Thread.currentThread().isInterrupted}, isAlive: ${Thread.currentThread().isAlive}")
                    try {
                        val udpPort = SystemPropertiesUtils.getProperty("persist.sys.udp_port", "")
                        // For example, targetPort 8081 draws from 50011..50018, while 8080, -1 or
                        // any other port draws from 40011..40040. A non-numeric property makes
                        // toInt throw, and that lands in the non-interrupt branch.
                        val remotePort: Int =  if (udpPort.isBlank() || "null".equals(udpPort, true)) {
                            val range = when (targetPort) {
                                8080 -> 40011..40040
                                8081 -> 50011..50018
                                else -> 40011..40040
                            }
                            range.random()
                        } else {
                            udpPort.toInt()
                        }
                        // Kept in public read-only fields so other code can see the relay endpoint
                        // in use.
                        this@ProxyManager.remotePort = remotePort
                        this@ProxyManager.remoteHost = targetHost
                        val start = System.currentTimeMillis()
                        proxyServer.startProxy(this@ProxyManager.remoteHost, this@ProxyManager.remotePort, localHost, localPort)
                        val end = System.currentTimeMillis()
                        Logger.debug("[${this@ProxyManager}]Start proxy process >>> cost=${end - start}, remoteHost=${this@ProxyManager.remoteHost}, remotePort=${this@ProxyManager.remotePort}, localHost=$localHost, localPort=${localPort}, ${proxyServer.process}")
                    } catch (e: Exception) {
                        // An interrupt does not change running; the while condition decides
                        // whether to go on.
                        if (e is InterruptedException) {
                            Logger.warn("${Thread.currentThread()} interrupted")
                        } else {
                            // The relay client could not be started (no binary): retrying would spin.
                            Logger.error("${Thread.currentThread()} err >>> $e")
                            running.set(false)
                        }
                    } finally {
                        //读取代理进程日志
                        proxyServer.process?.errorStream?.use { stream ->
                            BufferedReader(stream.reader()).also { reader ->
                                //只等待密钥初始化成功
                                var line = reader.readLine()
                                while (line != null) {
                                    Logger.info("Proxy Log >>> $line")
                                    // Stops reading at the first timestamped "key derivation done"
                                    // line; use then closes the stream.
                                    if (line.contains(Regex("\\d+?/\\d+?/\\d+? \\d+?:\\d+?:\\d+? key derivation done"))) {
                                        break
                                    }
                                    line = reader.readLine()
                                }
                            }
                        }
                        // The callback reference is shared by all retries and cleared after the
                        // first post. The URL is therefore reported at most once, even if the
                        // first start attempt threw. It is posted once the relay's key is ready
                        // or its log stream ends, so the URL is not used before the relay listens.
                        callbackRef.element?.let {
                            mainHandler.postDelayed(ProxyStartNotifier(it, proxiedUrl), 16)
                            callbackRef.element = null
                        }
                        //等待当前代理进程退出，再重试
                        Logger.info("Wait for ${proxyServer.process} exit.")
                        // Blocks this thread until the relay process exits.
                        Logger.warn("${proxyServer.process} exit >>> ${proxyServer.waitForProcess()}")
                        // Leaves when stopped or replaced by a newer loop. Otherwise the loop
                        // repeats and draws a fresh remote port.
                        if (!running.get() || id != loopId.get()) {
                            Logger.notice("Running flag is false, stop proxy process")
                            proxyServer.stop()
                            return
                        }
                    }
                }
            }
        }
    }

    override fun toString(): String {
        // Gives each instance a distinct tag in the bracketed log prefixes above.
        return ProxyManager::class.java.simpleName + "@${Integer.toHexString(hashCode())}"
    }
}
