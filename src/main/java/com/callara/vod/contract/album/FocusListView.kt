/*
 * Declares the view callback that receives a loaded list of FocusX items to display.
 */
package com.callara.vod.contract.album

import com.xyz.base.app.mvp.MvpView
import com.callara.vod.entity.FocusX

interface FocusListView : MvpView {

    fun showFocusList(items: List<FocusX>)

}
