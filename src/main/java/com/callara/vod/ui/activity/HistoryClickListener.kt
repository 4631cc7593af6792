/*
 * Stateless click handler that routes to the history screen using the clicked view's context.
 */
package com.callara.vod.ui.activity

import android.view.View
import com.callara.vod.contract.HistoryView

internal object HistoryClickListener: View.OnClickListener {

    override fun onClick(v: View) {
        HistoryView.ROUTER.navigateToHistory(v.context)
    }
}
