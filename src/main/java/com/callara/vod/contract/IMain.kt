/*
 * Groups the main page view contract with helpers that open the main page and pass a menu-down
 * signal through LocalBroadcastManager. A sender calls sendMenuDownBroadcast, and receivers
 * registered with registerMenuDownReceiver then get onMenuDown. Receivers are removed with
 * unregisterMenuDownReceiver.
 */
package com.callara.vod.contract

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.launcher.ARouter
import com.callara.vod.VodAppState
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.vod.album.Column
import com.xyz.module.vod.album.ProductInfo2

interface IMain {
    interface IView : MvpView {
        fun showChannelInfo(channelInfo: ProductInfo2)
        fun showItems(columns: List<Column>)
        fun showMessage(message: String)

        companion object ROUTER {
            // An exception during navigation is caught and shown as a toast; with a null context
            // nothing is shown.
            fun openMainPage(context: Context?) {
                try {
                    ARouter.getInstance().build(VodAppState.mainPagePath).navigation(context)
                } catch (t: Exception) {
                    context?.let {
                        ToastHelper.createDefaultToast(it, "Fail to open main page").show()
                    }
                }
            }

            // Returns true once the receiver is registered for the menu-down action, and false if
            // registration threw, after printing the stack trace.
            fun registerMenuDownReceiver(
                context: Context,
                receiver: MenuDownOnMainReceiver
            ): Boolean {
                return try {
                    LocalBroadcastManager.getInstance(context)
                        .registerReceiver(receiver, IntentFilter("com.xyz.vod.MENU_DOWN"))
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }

            // Delivered only within this process through the local broadcast manager, to receivers
            // registered for the same action string.
            fun sendMenuDownBroadcast(context: Context) {
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.xyz.vod.MENU_DOWN"))
            }

            fun unregisterMenuDownReceiver(
                context: Context,
                receiver: MenuDownOnMainReceiver
            ): Boolean {
                return try {
                    LocalBroadcastManager.getInstance(context)
                        .unregisterReceiver(receiver)
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        }

        abstract class MenuDownOnMainReceiver : BroadcastReceiver() {
            abstract fun onMenuDown()

            /**
             * A null intent or any other action is ignored, so onMenuDown runs only for the
             * menu-down action.
             */
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.xyz.vod.MENU_DOWN") {
                    onMenuDown()
                }
            }
        }
    }
}
