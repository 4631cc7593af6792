/*
 * View contract for the search page: voice and search toggles, totals, hints, history, hot keys,
 * results, empty and no-result states, and input method choices. Its ROUTER companion opens the
 * search page.
 */
package com.callara.vod.contract

import android.content.Context
import android.view.inputmethod.InputMethodInfo
import com.alibaba.android.arouter.launcher.ARouter
import com.callara.vod.VodAppState
import com.callara.vod.entity.SearchKey
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Column

interface SearchView : MvpView {
    fun setVoiceEnabled(enable: Boolean)
    fun setSearchEnabled(enable: Boolean)
    fun showTotal(total: Int)
    fun showSearchHint()
    fun showSearchHistory(history: List<String>)
    fun showHotKeys(hotKeys: List<SearchKey>)
    fun showResults(albums: List<Album>)
    fun showEmpty()
    fun showNoResult()
    fun onInputMethodChanged(method: InputMethodInfo)
    fun showInputMethods(methods: List<InputMethodInfo>)
    fun hideKeyboard()

    companion object ROUTER {
        // The column extra is added only when column is non-null, but toVoiceSearch is always
        // added. A plain openSearch(context) therefore sends toVoiceSearch=false and no column.
        fun openSearch(
            context: Context,
            column: Column? = null,
            toVoiceSearch: Boolean = false
        ) {
            ARouter.getInstance()
                .build(VodAppState.searchPagePath)
                .apply {
                    column?.let { withSerializable("column", column) }
                    withBoolean("toVoiceSearch", toVoiceSearch)
                }
                .navigation(context)
        }
    }

}
