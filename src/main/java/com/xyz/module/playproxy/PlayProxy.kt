/*
 * Binds to ProxyDaemonService and hands out request objects that work whether or not the binding
 * has finished. Requests made before the service connects are queued and attached in
 * onServiceConnected; after that they attach at once. ServiceConnector is both the connection
 * callback and a death recipient, so a dead binder triggers a rebind through the stored start
 * action. Requests made before connect stay queued until some connect binds the service, and
 * disconnect clears the stored action so a later connect binds again.
 */
package com.xyz.module.playproxy

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.xyz.base.utils.Logger

object PlayProxy {
    private var proxyService: IProxyService? = null

    private val connection = ServiceConnector()

    private var startAction: (() -> Unit)? = null

    fun connect(context: Context) {
        // A non-null startAction means a bind is already set up, so repeated connect calls do
        // nothing until disconnect resets it.
        if (startAction != null) return
        val action = BindServiceAction(context)
        startAction = action
        action.invoke()
    }

    fun disconnect(context: Context) {
        try {
            // Unlinking before unbinding stops binderDied from rebinding after a deliberate
            // disconnect; thrown exceptions are swallowed so the fields below are still reset.
            proxyService?.asBinder()?.unlinkToDeath(connection, 0)
            context.unbindService(connection)
        } catch (e: Exception) {
        }
        proxyService = null
        startAction = null
    }

    fun createUrlRequest(tag: String): UrlProxyRequest {
        val urlRequest = UrlProxyRequest(tag)
        proxyService?.apply {
            urlRequest.attach( this)
        }?: apply {
            pendingUrlRequests.add(urlRequest)
        }
        return urlRequest
    }

    fun createTagRequest(tag: String): TagProxy {
        val proxy = TagProxy(tag)
        proxyService?.apply {
            proxy.bind(this)
        }?: apply{
            pendingTagHandles.add(proxy)
        }
        return proxy
    }

    /**
     * Each call is a no-op until bind has fetched the preloader for this tag.
     */
    class TagProxy(private val tag: String) {
        private var proxy: IPreloader? = null

        fun bind(proxyService: IProxyService) {
            proxy = proxyService.getPreloader(tag)
        }

        fun requestProxy(url: String, timeout: Long, priority: Int) {
            proxy?.preload(url, timeout, priority)
        }

        fun stop() {
            proxy?.stop()
        }
    }

    class UrlProxyRequest(private val tag: String) {
        private val mainHandler by lazy {
            Handler(Looper.getMainLooper())
        }
        private var pendingAction: (() -> Unit?)? = null
        private var service: IProxy? = null

        fun requestUrl(url: String, onGotProxyUrl: (String) -> Unit) {
            // Guards that onGotProxyUrl runs at most once, from either the timeout or the agent
            // callback; both run on the main thread.
            var callback = false
            // Drops a timeout left by an earlier requestUrl on this object, so only the newest
            // fallback can fire.
            mainHandler.removeCallbacksAndMessages(null)
            // Falls back to the original url if no proxied url arrives within 3 seconds.
            mainHandler.postDelayed({
                if (!callback) {
                    onGotProxyUrl(url)
                    callback = true
                }
            }, 3000)

            val runnable = {
                service?.registerCallback(url, object : IAgentCallback.AgentCallbackStub() {
                    override fun onMessage(agentedUrl: String) {
                        mainHandler.post {
                            // Cancels the fallback: if the proxied url arrives after 1 second it
                            // is delivered, but after 4 seconds the original url was already sent
                            // and the flag blocks this one.
                            mainHandler.removeCallbacksAndMessages(null)
                            if (!callback) {
                                onGotProxyUrl(agentedUrl)
                                callback = true
                            }
                        }
                    }
                })
            }
            service?.apply {
                runnable()
            } ?: run {
                // Only one deferred action is kept, so a second requestUrl before attach replaces
                // the first.
                pendingAction = runnable
            }
        }

        fun isRunning(): Boolean {
            return service?.isConnected() ?: false
        }

        fun setEnabled(enable: Boolean) {
            service?.setEnabled(enable)
        }

        fun setPaused(paused: Boolean) {
            service?.setDebug(paused)
        }

        fun getCurrentUrl(): String {
            return service?.getUrl() ?: ""
        }

        fun getProxyAddress(): String {
            return service?.version ?: ""
        }

        fun isReady(): Boolean {
            return service?.isRunning ?: false
        }

        fun attach(newService: IProxyService) {
            service = newService.getProxy(tag)
            // Replays the deferred requestUrl now that a service exists, then clears it so it runs
            // once.
            pendingAction?.invoke()
            pendingAction = null
        }

        fun stopProxy() {
            service?.stop()
        }
    }

    private val pendingUrlRequests: MutableList<UrlProxyRequest> by lazy {
        mutableListOf()
    }

    private val pendingTagHandles: MutableList<TagProxy> by lazy {
        mutableListOf()
    }

    private class BindServiceAction(
        private val context: Context,
    ) : () -> Unit {
        override fun invoke() {
            // Binds only when there is no live binder, so a call while the service is still alive
            // does nothing.
            if (proxyService?.asBinder()?.isBinderAlive != true) {
                context.bindService(Intent(context, ProxyDaemonService::class.java), connection, Context.BIND_AUTO_CREATE)
                Logger.log("Start to bind ProxyDaemonService.")
            }
        }
    }

    class ServiceConnector : ServiceConnection, IBinder.DeathRecipient {
        /**
         * proxyService is left as is; startAction rebinds because its binder is no longer alive.
         */
        override fun binderDied() {
            proxyService?.asBinder()?.unlinkToDeath(this, 0)
            startAction?.invoke()
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Linking lets binderDied rebind if the service process dies.
            binder?.linkToDeath(this, 0)
            proxyService = IProxyService.ProxyServiceStub.asInterface(binder)
            pendingUrlRequests.forEach {
                it.attach(proxyService!!)
            }
            // Each queue is cleared after flushing so each pending request is attached once.
            pendingUrlRequests.clear()
            pendingTagHandles.forEach {
                it.bind(proxyService!!)
            }
            pendingTagHandles.clear()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // With the service null again, new requests go back into the pending queues.
            proxyService = null
        }
    }

}
