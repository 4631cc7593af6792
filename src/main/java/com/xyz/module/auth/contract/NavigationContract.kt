/*
 * Declares view interfaces for the info, activation, STB guide and STB screens, each with an empty
 * Holder companion, and a NAVIGATOR that reaches the STB pages through ARouter. The fragment
 * factories cast the routed result to BaseAuthFragment. The page openers start the single
 * stb_index route with a what code. navigateToStb picks the route from AuthManager.authPagePath,
 * so AuthManager.init must have run first.
 */
package com.xyz.module.auth.contract

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.model.IpLocation
import com.xyz.module.auth.model.StbCredentials
import com.xyz.module.auth.ui.fragment.BaseAuthFragment

interface NavigationContract : MvpView {
    interface InfoScreenView : MvpView {
        fun showAccountInfo(ipLocation: IpLocation)
        fun showPasswordError(message: String)
        fun showMessage(text: String)
        fun showLoginResult(item: StbCredentials?)
        fun showProduct(name: String)

        companion object Holder
    }

    interface InfoScreenRouter : MvpView {
        companion object Holder
    }

    interface ActivationScreenView : MvpView {
        fun showCredentials(credentials: StbCredentials)
        fun showCountdown(seconds: Long)
        fun showLoading()
        fun hideLoading()

        companion object Holder
    }

    interface StbGuideScreenView : MvpView {
        fun setRetryVisible(visible: Boolean)
        fun setGuideVisible(visible: Boolean)
        fun showLoading()
        fun hideLoading()

        companion object Holder
    }

    interface StbScreenView : MvpView {
        fun showRetry()
        fun showLoading()
        fun hideLoading()
        fun showStbError(message: String)
        fun showStbAccount(account: StbCredentials)

        companion object Holder
    }

    companion object NAVIGATOR {
        /**
         * For a fragment route, ARouter's navigation returns a fresh fragment instance; the cast
         * throws if the route resolves to null or to a type other than BaseAuthFragment.
         */
        fun createAuthFragment(context: Context?): BaseAuthFragment<*> =
            ARouter.getInstance()
                .build("/auth/page/tv/stb_auth")
                .navigation(context) as BaseAuthFragment<*>

        fun createGuideFragment(context: Context?): BaseAuthFragment<*> =
            ARouter.getInstance()
                .build("/auth/page/tv/stb_guide")
                .navigation(context) as BaseAuthFragment<*>

        fun createRecoveryFragment(context: Context?): BaseAuthFragment<*> {
            return ARouter.getInstance()
                .build("/auth/page/tv/stb_recovery")
                .navigation(context) as BaseAuthFragment<*>
        }

        fun createInfoFragment(context: Context?): BaseAuthFragment<*> {
            return ARouter.getInstance()
                .build("/auth/page/tv/stb_info")
                .navigation(context) as BaseAuthFragment<*>
        }

        /**
         * All three STB pages share the stb_index route, and the what extra picks one: 0 from
         * navigateToGuide, 1 from navigateToRecovery, 2 from navigateToAuth.
         */
        private fun openStbIndex(context: Context?, what: Int) {
            ARouter.getInstance()
                .build("/auth/page/tv/stb_index")
                .withInt("what", what)
                .navigation(context)
        }

        fun navigateToAuth(context: Context?) {
            openStbIndex(context, 2)
        }

        fun navigateToRecovery(context: Context?) {
            openStbIndex(context, 1)
        }

        fun navigateToGuide(context: Context?) {
            openStbIndex(context, 0)
        }

        /**
         * prompt is passed through as it is, null included, under the prompt key.
         */
        fun navigateToSvcAuth(context: Context?, prompt: String?) {
            ARouter.getInstance().build("/auth/page/tv/svc_auth").withString("prompt", prompt).navigation(context)
        }

        /**
         * Example: authPagePath "/auth/page/tv/stb_guide" calls openStbIndex(context, 0). svc_auth
         * and any unlisted path both go to svc_auth, the only branch that uses prompt.
         */
        fun navigateToStb(context: Context, prompt: String? = null) {
            when (AuthManager.authPagePath) {
                "/auth/page/tv/stb_auth" -> navigateToAuth(context)
                "/auth/page/tv/stb_guide" -> navigateToGuide(context)
                "/auth/page/tv/stb_recovery" -> navigateToRecovery(context)
                "/auth/page/tv/svc_auth" -> navigateToSvcAuth(context, prompt)
                else -> navigateToSvcAuth(context, prompt)
            }
        }
    }
}
