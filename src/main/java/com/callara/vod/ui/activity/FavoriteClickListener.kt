/*
 * Stateless click handler that routes to the favorites screen using the clicked view's context.
 */
package com.callara.vod.ui.activity

import android.view.View
import com.callara.vod.contract.FavoriteView

internal object FavoriteClickListener: View.OnClickListener {

    override fun onClick(v: View) {
        FavoriteView.ROUTER.navigateToFavorite(v.context)
    }
}
