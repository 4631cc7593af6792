// Stand-in for the maker's AAA client SDK (aaa.client.sdk.core), a licence/sign-in service that
// can't be had. No AAA client app is installed on this host: isAvailable is always false, and a
// product registration is answered with a refusal. It never hands out a licence.
package aaa.client.sdk.core

import android.content.Context
import com.xyz.aaaservice.bean.AuthResult

object AaaClient {
    private val listeners = mutableMapOf<String, AuthListener>()

    fun isAvailable(context: Context): Boolean = false

    fun whenReady(action: () -> Unit) = action()

    fun getAuthResult(product: String): AuthResult? = null

    fun registerProduct(product: String, listener: AuthListener) {
        listeners[listener.tag] = listener
        listener.callback(AuthResult("E100021", "no AAA client on this device"), listener.tag)
    }

    fun unregisterListener(tag: String) {
        listeners.remove(tag)
    }
}
