/*
 * Runs as a bound service that starts the ProxyCache server when created and hands out two kinds
 * of binder sessions: a new preloader for every request, and one proxy session per key that is
 * reused. Each session owns its own ProxyManager. When the per-key "_udp_enable" flag is true (the
 * default), a URL first goes through ProxyManager.startProxy and the URL from the callback is
 * used; otherwise the original URL is used directly. Proxy sessions also check a "_m3u8_enable"
 * flag to decide whether to rewrite the URL through ProxyCache. All flags live in one private
 * preferences file shared by every session.
 */
package com.xyz.module.playproxy

import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.os.IBinder
import androidx.core.content.edit
import app.proxy.cache.M3u8Preloader
import app.proxy.cache.ProxyCache
import com.xyz.base.utils.Logger

class ProxyDaemonService : Service() {
    /**
     * Keyed by proxyKey; a null key is a valid map key, so all callers passing null share one
     * session.
     */
    private val sessions: MutableMap<String?, IProxy> by lazy { mutableMapOf() }
    /**
     * Entries are only ever added, so onDestroy reaches every preloader handed out during the
     * service's life.
     */
    private val sessionList: MutableList<IPreloader> by lazy { mutableListOf() }
    /**
     * Holds the "_udp_enable" and "_m3u8_enable" flags per key; both read as true when absent.
     */
    private val proxyPrefs: SharedPreferences by lazy { getSharedPreferences("proxy_cfg", MODE_PRIVATE) }

    private inner class ProxyBinder : IProxyService.ProxyServiceStub() {
        override fun getPreloader(url: String?): IPreloader {
            // Creates a fresh preloader on each call, even for the same URL, and records it so
            // onDestroy can stop it.
            return ProxySession(url).also { sessionList.add(it) }
        }

        override fun getProxy(proxyKey: String?): IProxy {
            // Repeated calls with the same key return the same session, and so the same
            // ProxyManager and port.
            return sessions[proxyKey] ?: M3u8ProxySession(proxyKey).also { sessions[proxyKey] = it }
        }
    }

    override fun onCreate() {
        super.onCreate()
        ProxyCache.init(this)
        // Proxy sessions later rely on this server through ProxyCache.isEnabled and
        // getOrFetchM3u8.
        ProxyCache.ensureServerStarted()
    }

    override fun onBind(intent: Intent): IBinder {
        // A new binder is created for each bind, but the sessions live in the service's
        // collections, so every binder shares them.
        return ProxyBinder()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both the proxy sessions and the preloader sessions are stopped here.
        sessions.values.forEach { it.stop() }
        sessionList.forEach { it.stop() }
    }

    private inner class ProxySession(private val url: String?) : IPreloader.PreloaderStub() {
        private val server: ProxyManager = ProxyManager(this@ProxyDaemonService)
        private var proxy: M3u8Preloader? = null

        private fun isUdpEnabled(): Boolean {
            // Keyed by the url given to the constructor, not the one passed to preload.
            return proxyPrefs.getBoolean("${url}_udp_enable", true)
        }

        /**
         * On the UDP path the preloader is only created once onUrlReady fires, so proxy stays null
         * until then; a null proxyUrl falls back to the original url.
         */
        override fun preload(url: String?, startAtMs: Long, totalTracks: Int) {
            // A null url makes preload do nothing.
            val keepUrl = url ?: return
            if (isUdpEnabled()) {
                server.startProxy(keepUrl, object : ProxyManager.ProxyCallback {
                    override fun onUrlReady(proxyUrl: String?) {
                        proxy = M3u8Preloader(proxyUrl ?: keepUrl).apply {
                            setConcurrency(totalTracks, 2)
                            startPreloadAt(startAtMs)
                        }
                    }
                })
            } else {
                proxy = M3u8Preloader(keepUrl).apply {
                    setConcurrency(totalTracks, 2)
                    startPreloadAt(startAtMs)
                }
            }
        }

        override fun stop() {
            // proxy can still be null here if onUrlReady has not yet run.
            proxy?.cancelPreload()
            server.stop()
        }
    }

    private inner class M3u8ProxySession(private val proxyKey: String?) : IProxy.ProxyStub() {
        private val proxyServer: ProxyManager = ProxyManager(this@ProxyDaemonService)

        override fun getPort(): Int {
            return proxyServer.remotePort
        }

        override fun setDebug(enable: Boolean) {
            // setDebug writes the UDP flag and isRunning reads it back; setEnabled and isReady do
            // the same for the m3u8 flag.
            saveUdpEnabled(enable)
        }

        override fun isConnected(): Boolean {
            return proxyServer.checkProxyHealth()
        }

        override fun stop() {
            proxyServer.stop()
        }

        override fun getUrl(): String {
            return proxyServer.remoteHost
        }

        override fun isRunning(): Boolean {
            return readUdpEnabled()
        }

        override fun getVersion(): String {
            return "${proxyServer.remoteHost}:${proxyServer.remotePort}"
        }

        override fun isReady(): Boolean {
            return readM3u8Enabled()
        }

        override fun setEnabled(enabled: Boolean) {
            saveM3u8Enabled(enabled)
        }

        override fun registerCallback(url: String?, callback: IAgentCallback?) {
            Logger.info("================================================================================================")
            Logger.info("url                >>> $url")
            Logger.info("isUdpEnable        >>> ${readUdpEnabled()}")
            Logger.info("isM3u8ProxyEnable  >>> ${isReady()}")
            Logger.info("================================================================================================")
            // With a null url the state is still logged but the callback is never invoked.
            val keepUrl = url ?: return

            // Without the m3u8 flag the URL is passed through unchanged; with it, ProxyCache's
            // rewritten URL is delivered, or the input URL if that lookup returns null.
            fun resolveUrl(remoteUrl: String) {
                if (!isReady()) {
                    callback?.onMessage(remoteUrl)
                    return
                }

                // Only logged; it does not change which URL is delivered.
                val isEnable = ProxyCache.isEnabled()
                Logger.info("M3u8 proxy server is running >>> $isEnable")
                val proxyUrl = ProxyCache.getOrFetchM3u8(remoteUrl) ?: remoteUrl
                Logger.info("M3u8 proxy >>> $remoteUrl -> $proxyUrl")
                callback?.onMessage(proxyUrl)
            }

            // Without UDP the URL is resolved synchronously; otherwise resolution waits for
            // ProxyManager's callback.
            if (!readUdpEnabled()) {
                resolveUrl(keepUrl)
                return
            }

            proxyServer.startProxy(keepUrl, object : ProxyManager.ProxyCallback {
                override fun onUrlReady(proxyUrl: String?) {
                    resolveUrl(proxyUrl ?: keepUrl)
                }
            })
        }

        private fun saveUdpEnabled(enabled: Boolean) {
            proxyPrefs.edit { putBoolean("${proxyKey}_udp_enable", enabled) }
        }

        private fun saveM3u8Enabled(enabled: Boolean) {
            proxyPrefs.edit { putBoolean("${proxyKey}_m3u8_enable", enabled) }
        }

        private fun readM3u8Enabled(): Boolean {
            return proxyPrefs.getBoolean("${proxyKey}_m3u8_enable", true)
        }

        private fun readUdpEnabled(): Boolean {
            return proxyPrefs.getBoolean("${proxyKey}_udp_enable", true)
        }
    }
}
