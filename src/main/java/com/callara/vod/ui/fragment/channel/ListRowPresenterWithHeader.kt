/*
 * ListRowPresenter that defaults to TitleHeaderPresenter for row headers and holds one item click
 * listener. The listener is attached to each row view holder when its view joins the window and
 * cleared when it leaves.
 */
package com.callara.vod.ui.fragment.channel

import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.BaseOnItemViewClickedListener

/**
 * Overridden ListRowPresenter.
 */
open class ListRowPresenterWithHeader(zoomFactor: Int) : ListRowPresenter(zoomFactor) {

    private var header: BaseOnItemViewClickedListener<*>? = null

    init {
        setHeaderPresenter(TitleHeaderPresenter())
    }

    override fun onRowViewAttachedToWindow(vh: RowPresenter.ViewHolder) {
        super.onRowViewAttachedToWindow(vh)
        header?.let {
            vh.setOnItemViewClickedListener(it)
        }
    }

    override fun onRowViewDetachedFromWindow(vh: RowPresenter.ViewHolder) {
        super.onRowViewDetachedFromWindow(vh)
        // The listener is cleared only when one is held, so otherwise holders keep whatever
        // listener they had.
        if (header != null) {
            vh.setOnItemViewClickedListener(null)
        }
    }
}
