// Stand-in for the maker's login-flow SDK (auth.client.login.flow), a sign-in service that can't be
// had. It reports that a login is required and that no stored licence result exists, so the app
// always goes on to its own login/activation pages.
package auth.client.login.flow

import android.content.Context
import com.xyz.aaaservice.bean.AuthResult

class LoginFlow private constructor() {
    fun isLoginRequired(context: Context): Boolean = true

    fun runWhenReady(action: () -> Unit) = action()

    fun loadResult(product: String): AuthResult? = null

    companion object {
        val instance by lazy { LoginFlow() }
    }
}
