/*
 * Hosts a two-pane auth screen whose panes are chosen by the integer extra what. The left
 * container holds an info fragment tagged left. The right container shows a guide, recovery or
 * auth fragment from NavigationContract.NAVIGATOR. The first layout comes from the launch intent
 * without a back stack entry, while each later intent pushes its change onto the back stack so
 * Back can undo it. Back is offered to the BaseAuthFragment instances first.
 */
package com.xyz.module.auth.ui

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.xyz.module.auth.R
import com.xyz.module.auth.account.AuthPresenter2
import com.xyz.module.auth.activation.AuthPresenter
import com.xyz.module.auth.contract.LoaderContract
import com.xyz.module.auth.contract.NavigationContract
import com.xyz.module.auth.ui.fragment.BaseAuthFragment

@Route(path = "/auth/page/tv/stb_index", extras = -1)
class StbAuthActivity : BaseActivity<LoaderContract>(R.layout.activity_stb_index),
    NavigationContract {

    override fun initViews() {
        // A missing extra defaults to 0, the guide layout with both panes.
        showFragment(intent.getIntExtra("what", 0), null)
    }
    override fun createPresenter(): LoaderContract {
        return AuthPresenter(this, this, AuthPresenter2(this))
    }

    private fun showFragment(what: Int, transactionURI: String?) {
        when (what) {
            // Case 0 adds both panes outright. Cases 1 and 2 add the info pane only when no
            // fragment is tagged left, then replace whatever the right container holds.
            0 -> supportFragmentManager.beginTransaction().also { ft ->
                ft.add(
                    R.id.fl_device_info,
                    NavigationContract.NAVIGATOR.createInfoFragment(this),
                    "left"
                )
                ft.add(
                    R.id.fl_stb_auth,
                    NavigationContract.NAVIGATOR.createGuideFragment(this),
                    "right"
                )
            }
            1 -> supportFragmentManager.beginTransaction().also { ft ->
                if (supportFragmentManager.findFragmentByTag("left") == null) ft.add(
                    R.id.fl_device_info,
                    NavigationContract.NAVIGATOR.createInfoFragment(this),
                    "left"
                )
                ft.replace(
                    R.id.fl_stb_auth,
                    NavigationContract.NAVIGATOR.createRecoveryFragment(this)
                )
            }
            2 -> supportFragmentManager.beginTransaction().also { ft ->
                if (supportFragmentManager.findFragmentByTag("left") == null) ft.add(
                    R.id.fl_device_info,
                    NavigationContract.NAVIGATOR.createInfoFragment(this),
                    "left"
                )
                ft.replace(R.id.fl_stb_auth, NavigationContract.NAVIGATOR.createAuthFragment(this))
            }
            else -> null
        }?.apply {
            // The transaction URI becomes the back stack name; with none, the change is committed
            // without an entry. Unknown what values yield null, so no transaction is made.
            transactionURI?.let {
                addToBackStack(it)
            }
            commit()
        }
    }

    override fun onBackPressed() {
        var handled = false
        for (fg in supportFragmentManager.fragments.filterIsInstance<BaseAuthFragment<*>>()) {
            // Each fragment gets the default back action as a callback, and the first one that
            // returns true ends the search.
            if (fg.handleBackPress { super.onBackPressed() }) {
                handled = true
                break
            }
        }
        if (!handled) {
            // Example: after a new intent with what 2, one entry named 2 exists, so Back pops it
            // and the earlier right pane returns; with no entries the default back behavior runs.
            if (supportFragmentManager.backStackEntryCount == 0) super.onBackPressed()
            else supportFragmentManager.popBackStack()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent or a missing extra gives -1, which matches no case.
        val i = intent?.getIntExtra("what", -1) ?: -1
        showFragment(i, i.toString())
    }
}
