package com.callara.vod.contract.album

import com.callara.vod.base.IView
import com.callara.vod.entity.FocusX

interface FocusListView : IView {

    /**
     * Receives the loaded focus items so they can be shown.
     */
    fun showFocusList(items: List<FocusX>)

}
