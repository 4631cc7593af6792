/*
 * Polls a local proxy once a second on a background thread and classifies it as GOOD, BAD or
 * UNKNOWN, notifying a listener only when that classification changes. start() launches the loop.
 * Each round asks ProxyController whether it is healthy, then times a GET to its /hc endpoint
 * using a client that ClientFactory builds lazily. The result goes through applyState, which is
 * the only writer of the shared state field.
 */
package com.xyz.lib.server

import com.xyz.base.utils.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

class ProxyHealthChecker {

    enum class HealthState {
        GOOD, BAD, UNKNOWN
    }

    interface HealthListener {
        fun onStateChanged(previous: HealthState, current: HealthState)
    }

    /**
     * Volatile so the loop's identity check sees a thread installed by a later start(). The old
     * loop then stops at its next round.
     */
    @Volatile
    private var healthThread: Thread? = null
    private val client: OkHttpClient by lazy(ClientFactory.instance)
    private var listener: HealthListener? = null
    private var state = HealthState.UNKNOWN
    private var idle: Boolean = true
    private var enabled: Boolean = true

    /**
     * While idle, the state is forced to UNKNOWN with no notification. Otherwise the listener gets
     * (old, new) before state is overwritten, so a repeated GOOD fires nothing.
     */
    private fun applyState(newState: HealthState) {
        if (idle) {
            state = HealthState.UNKNOWN
            return
        }
        if (state != newState) {
            Logger.debug("Proxy server health state changed >>> $state -> $newState")
            listener?.onStateChanged(state, newState)
        }
        state = newState
    }

    fun isEnabled(): Boolean {
        return this.enabled
    }

    fun setListener(listener: HealthListener?) {
        this.listener = listener
    }

    fun start(): Unit {
        if (healthThread == null || healthThread?.isInterrupted != true) {
            healthThread?.interrupt()
        }
        // Cleared before the thread exists, because the loop condition tests it first.
        idle = false
        val thread = Thread {
            while (!idle && healthThread === Thread.currentThread()) {
                try {
                    // Sleeping first means the first probe runs a second after start. An
                    // interrupt, such as one sent by a later start(), ends the loop.
                    Thread.sleep(1000L)
                } catch (e: InterruptedException) {
                    break
                }
                // When disabled, the loop keeps running but skips probing and leaves state as it
                // was.
                if (!isEnabled()) {
                    continue
                }
                val proxyServer = ProxyController
                if (!proxyServer.isHealthy()) {
                    applyState(HealthState.UNKNOWN)
                    continue
                }
                // The proxy counts as good when its health endpoint answers within a second
                val newState = try {
                    val address = "http://127.0.0.1:${proxyServer.getPort()}/hc"
                    val start = System.currentTimeMillis()
                    client.newCall(Request.Builder().apply {
                        url(address)
                        get()
                    }.build()).execute().close()
                    // A reply after 300 ms gives GOOD and one after 1200 ms gives BAD. The status
                    // code is not examined, and failures or timeouts fall into the catch as BAD.
                    if (System.currentTimeMillis() - start < 1000L) {
                        HealthState.GOOD
                    } else {
                        HealthState.BAD
                    }
                } catch (e: Exception) {
                    HealthState.BAD
                }
                applyState(newState)
            }
        }
        // Assigned before thread.start() so the new thread passes its identity check on the first
        // test.
        healthThread = thread
        thread.start()
        Logger.info("Health checker started")
    }

    /**
     * Passed to lazy as the initializer, so the client is built once, on the first probe. It uses
     * 1 s connect and read timeouts and does not follow redirects, so a redirect reply counts as a
     * finished response.
     */
    private class ClientFactory : () -> OkHttpClient {

        companion object {
            val instance = ClientFactory()
        }

        override fun invoke(): OkHttpClient {
            return OkHttpClient.Builder().run {
                connectTimeout(1000L, TimeUnit.MILLISECONDS)
                readTimeout(1000L, TimeUnit.MILLISECONDS)
                followRedirects(false)
                followSslRedirects(false)
                build()
            }
        }
    }
}
