/*
 * Keeps one binding to a remote voice-language service found among the installed packages, and
 * holds work back until that binder is live. bindToService picks the package, stores a rebind
 * action as the death callback and runs it. onServiceConnected then links to death, stores the
 * proxy and drains the queued actions in the order they were added. If the remote process dies,
 * binderDied runs the same rebind action. getTag and setTag call the proxy directly and do
 * nothing, or return an empty string, while no proxy is set.
 */
package com.xyz.api.voicelan

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.Process
import voice.language.api.IVoiceLanguageApi
import java.util.LinkedList
import java.util.Queue

object VoiceLanguageHelper : ServiceConnection, IBinder.DeathRecipient {

    private var service: IVoiceLanguageApi? = null

    private val pendingActions: Queue<() -> Unit> = LinkedList()

    fun runWhenConnected(func: () -> Unit) {
        // Runs now only if the stored proxy's binder is alive; otherwise the action waits until
        // the next onServiceConnected, which only a bind from bindToService can bring about.
        if (service?.asBinder()?.isBinderAlive == true) func()
        else pendingActions.add(func)
    }

    private var deathCallback: (() -> Unit)? = null
    override fun binderDied() {
        println("VoiceLanguageHelper.binderDied")
        deathCallback?.invoke()
    }

    fun bindToService(context: Context, debug: Boolean = false): Boolean {
        val pm = context.packageManager
        // A candidate is any package whose name contains API_PACKAGE_NAME, so a name with an added
        // suffix such as ".debug" also qualifies.
        val packageInfoList =
            pm.getInstalledPackages(PackageManager.GET_GIDS).filter { it.packageName.contains(API_PACKAGE_NAME) }
        // Debug mode prefers a candidate ending in "debug". Otherwise, or if none matches, only the
        // package named exactly API_PACKAGE_NAME is used.
        val packageInfo = if (debug) {
            packageInfoList.firstOrNull { it.packageName.endsWith("debug") }
        } else {
            null
        } ?: packageInfoList.firstOrNull { it.packageName == API_PACKAGE_NAME }
        if (packageInfo != null) {
            // Rebinds only when no live binder exists; also used to reconnect after the binder dies
            val action = {
                if (service?.asBinder()?.isBinderAlive != true) {
                    // Unbinding first drops any earlier connection; runCatching absorbs the
                    // exception unbindService throws when this connection was never bound.
                    runCatching {
                        context.unbindService(this)
                    }
                    context.bindService(
                        Intent().apply {
                            component = ComponentName(packageInfo.packageName, API_SERVICE_NAME)
                            putExtra("pid", Process.myPid())
                            putExtra("type", "voice_language_api")
                        }, this, Context.BIND_AUTO_CREATE
                    )
                }
            }
            // Reused by binderDied, so a dead service is rebound to the same package with the same
            // extras.
            deathCallback = action
            action()
            // True means only that a package was found; the connection arrives later through
            // onServiceConnected.
            return true
        } else {
            return false
        }
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        println("VoiceLanguageHelper.onServiceConnected")
        // Registers this object so that binderDied fires when the remote process dies.
        binder?.linkToDeath(this, 0)
        service = IVoiceLanguageApi.Stub.asInterface(binder)
        // Drains the queue in the order actions were added; actions added while draining run in
        // the same loop.
        var action = pendingActions.poll()
        while (action != null) {
            action()
            action = pendingActions.poll()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        println("VoiceLanguageHelper.onServiceDisconnected")
        runCatching {
            // Only the proxy is cleared; deathCallback stays set, so a later binderDied can still
            // rebind.
            service = null
        }.onFailure {
            it.printStackTrace()
        }
    }

    fun getTag(): String {
        return service?.getTag() ?: ""
    }

    fun setTag(tag: String) {
        service?.setTag(tag)
    }

    private const val API_PACKAGE_NAME = "com.callara.bootwizard"
    private const val API_SERVICE_NAME = "com.callara.bootwizard.apiservice.CoreService"

}
