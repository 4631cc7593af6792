/*
 * Gives callers local proxy URLs for playlists while ProxyController reports the server healthy,
 * and null otherwise. getOrFetchM3u8 also requires health state GOOD and asks for the
 * CACHE_NETWORK strategy, while getCachedM3u8Only skips that check and asks for CACHE_FORCE. Both
 * take the port from getNetworkQuality, which returns the controller's port.
 */
package app.proxy.cache

import android.content.Context
import com.xyz.lib.server.ProxyController
import com.xyz.lib.server.ProxyHealthChecker

object ProxyCache {
    fun getOrFetchM3u8(m3u8Url: String): String? {
        if (!isEnabled()) return null
        if (ProxyController.getState() != ProxyHealthChecker.HealthState.GOOD) {
            return null
        }
        return ProxyUrls.buildProxyUrl(
            port = getNetworkQuality(),
            absoluteSrcUrl = m3u8Url,
            type = ProxyUrls.ContentType.M3U8,
            strategy = ProxyUrls.CacheStrategy.CACHE_NETWORK
        )
    }

    fun getCachedM3u8Only(m3u8Url: String): String? {
        if (!isEnabled()) return null
        return ProxyUrls.buildProxyUrl(
            port = getNetworkQuality(),
            absoluteSrcUrl = m3u8Url,
            type = ProxyUrls.ContentType.M3U8,
            strategy = ProxyUrls.CacheStrategy.CACHE_FORCE
        )
    }

    fun getNetworkQuality(): Int {
        return ProxyController.getPort()
    }

    fun init(context: Context) {
        // The handler receives the application context, not the context passed in.
        val appContext = context.applicationContext
        ProxyController.addHandler(ProxyRequestHandler(appContext))
    }

    fun isEnabled(): Boolean {
        return ProxyController.isHealthy()
    }

    fun ensureServerStarted() {
        if (!isEnabled()) {
            ProxyController.ensureRunning()
        }
    }
}
