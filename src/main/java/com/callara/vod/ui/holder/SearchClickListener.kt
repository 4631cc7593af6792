/*
 * Shared click listener that opens the favorite screen using the clicked view's context.
 */
package com.callara.vod.ui.holder

import android.view.View
import com.callara.vod.contract.FavoriteView

internal object SearchClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        FavoriteView.ROUTER.navigateToFavorite(v.context)
    }
}
