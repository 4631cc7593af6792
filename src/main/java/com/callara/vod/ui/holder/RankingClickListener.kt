/*
 * Shared click listener that opens the history screen using the clicked view's context.
 */
package com.callara.vod.ui.holder

import android.view.View
import com.callara.vod.contract.HistoryView

internal object RankingClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        HistoryView.ROUTER.navigateToHistory(v.context)
    }
}
