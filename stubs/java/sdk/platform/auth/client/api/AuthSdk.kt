// Stand-in for the maker's platform auth SDK (sdk.platform.auth.client.api), a sign-in service that
// can't be had. There is no platform auth service on this host: a refresh request changes nothing.
package sdk.platform.auth.client.api

import com.xyz.base.utils.Logger

object AuthSdk {
    fun refreshAuth(product: String) {
        Logger.warn("No platform auth service: refresh of $product ignored")
    }
}
