/*
 * Shows play history in a focusable grid, one row per entry of the map given to showHistory,
 * followed by a final row for clearing the records. The presenter from createPresenter is called
 * on every onStart, and showHistory builds a new two-type adapter from the map it receives. onStop
 * empties that adapter when the list is idle. MENU on a focused album item opens a confirmation
 * after 100 ms, and its OK button passes that album to the presenter. Row focus changes fade the
 * title in or out, and the title is also shown whenever a new history list arrives.
 */
package com.callara.vod.ui.activity

import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.callara.vod.base.BaseActivity
import com.callara.vod.contract.AlbumDetailView
import com.callara.vod.contract.HistoryView
import com.callara.vod.presenter.ColumnGroupPresenter
import com.callara.vod.repository.VodRepository
import com.callara.vod.ui.holder.ClearPlayRecordHolder
import com.callara.vod.ui.holder.HistoryListItemHolder
import com.callara.vod.ui.widget.album.AbstractAlbumView
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.base.utils.Logger
import com.xyz.module.support.dialog.MessageDialog
import com.xyz.module.vod.album.AlbumHistory
import kotlinx.android.synthetic.main.activity_history.*

@Route(path = "/vod/history")
class HistoryActivity : BaseActivity<AlbumDetailView>(), HistoryView,
        TvVerticalGridView.OnLineFocusChangedListener {

    // Items are (label, histories) pairs; null until the first showHistory and replaced wholesale
    // by each call.
    private var adapter: StateRecyclerAdapter<Pair<String, List<AlbumHistory>>, ItemViewHolder<Pair<String, List<AlbumHistory>>>>? = null

    override fun showHistory(stringListMap: Map<String, List<AlbumHistory>>) {
        Logger.trace()
        // The map's iteration order sets the row order: entries A then B give rows A, B, then the
        // trailer row.
        val datas = mutableListOf<Pair<String, List<AlbumHistory>>>()
        stringListMap.forEach {
            val date = it.key
            val histories = it.value
            datas.add(Pair(date, histories))
        }

        if (datas.isNotEmpty()) {
            // This empty pair is the trailer row for the clear holder. It is added only when there
            // is at least one group, so an empty map gives an empty list and no clear row.
            datas.add(Pair("", emptyList()))
        }

        // The last row is the "clear play record" item (view type 1)
        adapter = StateRecyclerAdapter<Pair<String, List<AlbumHistory>>, ItemViewHolder<Pair<String, List<AlbumHistory>>>>(datas, { parent, viewType ->
            when (viewType) {
                // The clear row gets the presenter so it can call it directly.
                1 -> ClearPlayRecordHolder(parent, presenter)
                // The row holder is written for any data; each row's data here is such a Pair.
                else -> HistoryListItemHolder(parent) as ItemViewHolder<Pair<String, List<AlbumHistory>>>
            }
        }, { _, position ->
            if (position == datas.lastIndex) 1 else 0
        })

        // The new adapter replaces any earlier one, and the title is then shown whatever the
        // current focus is.
        tvgc_history_list.adapter = adapter
        animateTitle(true)
    }

    override fun getLayoutId(): Int = R.layout.activity_history

    override fun initData(savedInstanceState: Bundle?) {
        // Registered here and removed again in onDestroy.
        tvgc_history_list.addLineFocusChangedListener(this)
    }

    override fun onLineFocusChanged(row: Int, hasFocus: Boolean, flag: Boolean, pView: View, visible: Boolean) {
        animateTitle(hasFocus)
    }

    override fun createPresenter(): AlbumDetailView {
        return ColumnGroupPresenter(this, this, VodRepository(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        tvgc_history_list.removeLineFocusChangedListener(this)
    }

    // Unlike the favorites screen, MENU is handled on key press, and BACK goes to the default
    // handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                showRemoveConfirm()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    private fun showRemoveConfirm() {
        val focusedView = window.decorView.findFocus()

        if (focusedView is AbstractAlbumView) {
            // Runs 100 ms later on the decor view. The check stops a late post from opening a
            // dialog on an activity that is finishing or destroyed.
            window.decorView.postDelayed({
                if (isFinishing || isDestroyed) return@postDelayed
                val album = focusedView.album
                focusedView.parent
                val builder = MessageDialog.create(this)
                builder.setCancelable(true)
                builder.setTitle(getString(R.string.prompt))
                builder.setMessage("${getString(R.string.if_remove_play_record)}: ${album?.name}")

                builder.addButton(object : MessageDialog.ButtonSpec<Button>() {
                    override fun getLabel(context: Context?): String {
                        return getString(R.string.ok)
                    }

                    override fun onClick(dialog: MessageDialog?, view: View?, spec: MessageDialog.ButtonSpec<*>?) {
                        // On OK, the focused album goes to presenter.onAlbumClicked; a null album
                        // only dismisses the dialog.
                        if (album != null) presenter.onAlbumClicked(album)

                        dialog?.dismiss()
                    }
                })
                builder.build().show()
            }, 100)
        }
    }

    override fun onStart() {
        super.onStart()
        // The presenter's onBackClicked is called on each start, before any user input on this
        // screen.
        presenter.onBackClicked()
    }

    override fun onStop() {
        super.onStop()
        // Only clear the items while the list is idle
        if (tvgc_history_list.scrollState == RecyclerView.SCROLL_STATE_IDLE && !tvgc_history_list.isComputingLayout) {
            adapter?.clearItems()
            // Unlike the favorites screen, the adapter is told about the change right after the
            // clear.
            adapter?.notifyDataSetChanged()
        }
    }

    private fun animateTitle(isFocused: Boolean) {
        // Same 300 ms fade as the favorites title; the !! throws if the title view is missing.
        val animCompat = ViewCompat.animate(tvgv_history_title!!)
        animCompat.alpha(if (isFocused) 1f else 0f)
        animCompat.setDuration(300)
        animCompat.start()
    }
}
