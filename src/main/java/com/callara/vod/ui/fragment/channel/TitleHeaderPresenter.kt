/*
 * Binds a Leanback row's header item into the header's TextView: a missing header item hides the
 * header, a non-empty name is shown at a fixed pixel size, and an empty name leaves a visible
 * header with no text.
 */
package com.callara.vod.ui.fragment.channel

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter
import com.callara.vodlib.R

/**
 * Overridden HeaderItemPresenter.
 */
class TitleHeaderPresenter : RowHeaderPresenter() {

    /**
     * Recycled holders may have come from another row, so each branch resets visibility and text
     * itself.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        val headerItem = (item as Row).headerItem
        val rowHeaderView = (viewHolder as RowHeaderPresenter.ViewHolder).view.findViewById<TextView>(R.id.row_header)
        // A row with no header item hides the header and clears its text.
        if (headerItem == null) {
            viewHolder.view.visibility = View.GONE
            rowHeaderView.text = null
        }
        headerItem?.let {
            // Visibility is set back to VISIBLE because a reused holder may still be GONE from an
            // earlier row with no header item.
            viewHolder.view.visibility = View.VISIBLE
            // 只有标题
            if (!TextUtils.isEmpty(it.name)) {
                rowHeaderView.text = it.name
                rowHeaderView.gravity = Gravity.CENTER_VERTICAL
                // COMPLEX_UNIT_PX uses the dimension as already-resolved pixels, so it is not
                // scaled a second time.
                rowHeaderView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    rowHeaderView.context.resources.getDimension(R.dimen.px48)
                )
            } else {
                // This clears a name left by a reused view, while the header itself stays visible.
                rowHeaderView.text = null
            }
        }
    }
}
