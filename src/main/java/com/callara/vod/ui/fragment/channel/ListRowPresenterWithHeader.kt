package com.callara.vod.ui.fragment.channel

import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.b

/**
 * Overridden ListRowPresenter.
 */
open class ListRowPresenterWithHeader(zoomFactor: Int) : ListRowPresenter(zoomFactor) {

    private var header: b<*>? = null

    init {
        // Every row gets a TitleHeaderPresenter unless a subclass or caller replaces it after
        // construction.
        setHeaderPresenter(TitleHeaderPresenter())
    }

    override fun r(vh: RowPresenter.ViewHolder) {
        super.r(vh)
        header?.let {
            vh.e(it)
        }
    }

    override fun s(vh: RowPresenter.ViewHolder) {
        super.s(vh)
        if (header != null) {
            vh.e(null)
        }
    }
}
