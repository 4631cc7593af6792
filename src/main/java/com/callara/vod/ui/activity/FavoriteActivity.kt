/*
 * Shows favorite albums in a six-column focusable grid and lets the MENU key remove the focused
 * album after a confirmation. The presenter from createPresenter is asked to refresh on every
 * onStart. showFavorites, the FavoriteView callback, puts a new adapter over the given list, and
 * onStop empties that adapter when the grid is idle. Row focus changes fade the title in or out.
 * The main-thread handler carries the delayed confirm dialog, so onDestroy drops both the focus
 * listener and any pending post.
 */
package com.callara.vod.ui.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.callara.vod.base.BaseActivity
import com.callara.vod.contract.AlbumFavoriteView
import com.callara.vod.contract.FavoriteView
import com.callara.vod.presenter.AlbumPresenter
import com.callara.vod.repository.VodRepository
import com.callara.vod.ui.adapter.AlbumAdapter
import com.callara.vod.ui.widget.album.AbstractAlbumView
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.base.utils.TextUtils2.getDimension2
import com.xyz.module.support.dialog.MessageDialog
import com.xyz.module.vod.album.Album
import kotlinx.android.synthetic.main.activity_favorite.*
import kotlin.math.roundToInt

@Route(path = "/vod/favorite")
class FavoriteActivity : BaseActivity<AlbumFavoriteView>(), FavoriteView, TvVerticalGridView.OnLineFocusChangedListener {

    /**
     * Null until the first showFavorites; each call replaces it, and onStop uses it to drop the
     * items.
     */
    private var adapter: StateRecyclerAdapter<Album, ItemViewHolder<Album>>? = null

    /**
     * Created on first use and used only for the delayed remove dialog, so showRemoveConfirm and
     * onDestroy can cancel every pending post with removeCallbacksAndMessages(null).
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * A new AlbumAdapter is made on each call, so an earlier list is discarded rather than merged.
     */
    override fun showFavorites(list: List<Album>) {
        adapter = AlbumAdapter(list).apply {
            tvgv_favorite_list.adapter = this
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_favorite

    override fun initData(savedInstanceState: Bundle?) {
        tvgv_favorite_list.setNumColumns(6)
        // The px24 dimension is rounded to whole pixels: 24.4 becomes 24 and 24.5 becomes 25.
        tvgv_favorite_list.setItemSpacing(R.dimen.px24.getDimension2(this).roundToInt())
        tvgv_favorite_list.addLineFocusChangedListener(this)
    }

    /**
     * Only hasFocus is used: the title fades in when a row gains focus and fades out when one
     * loses it.
     */
    override fun onLineFocusChanged(row: Int, hasFocus: Boolean, flag: Boolean, pView: View, visible: Boolean) {
        animateTitle(hasFocus)
    }

    override fun createPresenter(): AlbumFavoriteView {
        return AlbumPresenter(this, this, VodRepository(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        tvgv_favorite_list.removeLineFocusChangedListener(this)
        // Drops a remove dialog still waiting on the handler, so it cannot open after the activity
        // is gone.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Does something only when the focused view is an album item; any other focused view is
     * ignored.
     */
    private fun showRemoveConfirm() {
        val focusedView = window.decorView.findFocus()

        if (focusedView is AbstractAlbumView) {
            // Pending posts are cleared first, so repeated MENU presses within 100 ms open a
            // single dialog.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.postDelayed({
                // The album is read when the post runs, 100 ms after the key. A null album gives a
                // message ending in "null" and an OK button that only dismisses.
                val album = focusedView.album
                val builder = MessageDialog.create(this)
                builder.setCancelable(true)
                builder.setTitle(getString(R.string.prompt))
                builder.setMessage("${getString(R.string.if_remove_play_record)}: ${album?.name}")
                builder.addButton(object : MessageDialog.ButtonSpec<Button>() {
                    override fun getLabel(context: Context?): String {
                        return getString(R.string.ok)
                    }

                    override fun onClick(dialog: MessageDialog?, view: View?, spec: MessageDialog.ButtonSpec<*>?) {
                        if (album != null) presenter.toggleFavorite(album)

                        dialog?.dismiss()
                    }
                })
                builder.build().show()
            }, 100)
        }
    }

    /**
     * Handled on key release: BACK finishes the screen and MENU asks to remove the focused
     * favorite; both consume the event.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                finish()
                true
            }
            KeyEvent.KEYCODE_MENU -> {
                showRemoveConfirm()
                true
            }
            else -> super.onKeyUp(keyCode, event)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from another screen after onStop may have
        // emptied the list.
        presenter.refreshAlbums()
    }

    override fun onStop() {
        super.onStop()
        // Only clear the items while the list is idle
        if (tvgv_favorite_list.scrollState == RecyclerView.SCROLL_STATE_IDLE && !tvgv_favorite_list.isComputingLayout) {
            // If the list is scrolling or laying out, the old items stay until the next
            // showFavorites replaces the adapter.
            adapter?.clearItems()
        }
    }

    private fun animateTitle(isFocused: Boolean) {
        // The !! throws if the title view is missing. Each call starts a 300 ms fade from the
        // current alpha to full or zero opacity, so a new call takes over from a running one.
        val animCompat = ViewCompat.animate(tvgv_favorite_title!!)
        animCompat.alpha(if (isFocused) 1f else 0f)
        animCompat.setDuration(300)
        animCompat.start()
    }
}
