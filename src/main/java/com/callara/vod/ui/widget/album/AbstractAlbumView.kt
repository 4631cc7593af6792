/*
 * Base for focusable album tiles whose content layout is inflated asynchronously on attach and
 * later found by a tag equal to its layout resource id. Work needing that view goes through
 * doOnInflated and runs once the view exists, either when inflation finishes or when attach finds
 * it already present. setAlbum keeps a pending show call that runs only while the tile is shown,
 * and is retried on attach and on visibility changes. Clicking opens a page chosen by the album's
 * type.
 */
package com.callara.vod.ui.widget.album

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.callara.vod.contract.AlbumPageView
import com.callara.vod.contract.ColumnDetailView
import com.callara.vod.store.AsyncLayoutInflater
import com.callara.vodlib.R
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.Album
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

abstract class AbstractAlbumView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FocusableItemContainer(context, attrs, defStyleAttr) {

    abstract fun getLayoutRes(): Int

    val album: Album?
        get() = thisAlbum
    /**
     * Untagged deferred blocks, run in the order they were added.
     */
    private val doOnInflatedQueue by lazy { ConcurrentLinkedQueue<(View) -> Unit?>() }
    /**
     * Tagged deferred blocks; a second block with the same tag replaces the first, so only the
     * latest runs.
     */
    private val doOnInflatedMap by lazy { ConcurrentHashMap<String, (View) -> Unit?>() }
    private var thisAlbum: Album? = null
    var albumPosterOrientation = 0
    private var showAlbumFunc: (() -> Unit?)? = null
    /**
     * Before inflation the block is stored for later; after it, the block runs immediately on the
     * tagged content view.
     */
    protected fun doOnInflated(tag: String? = null, block: (View.() -> Unit)) {
        if (!isInflated()) {
            if (tag != null) {
                doOnInflatedMap[tag] = block
            } else doOnInflatedQueue.add(block)
        } else {
            findViewWithTag<View>(getLayoutRes()).block()
        }
    }

    private fun consumeDoOnInflated(view: View) {
        // Polls until the queue is empty, so blocks added while draining are also run.
        while (doOnInflatedQueue.poll()?.let {
                it(view)
            } != null);
        // Tagged blocks run after all queued ones and are then cleared, so each runs at most once.
        doOnInflatedMap.values.forEach {
            it(view)
        }
        doOnInflatedMap.clear()
    }

    fun Album.getPoster(posterOrientation: Int): String? {
        return when (posterOrientation) {
            0 -> poster
            // Orientation 1 uses the blue-ray image unless it is blank, then falls back to poster.
            1 -> if (blueRayImageUrl.isBlank()) poster
            else blueRayImageUrl
            else -> poster
        }
    }

    init {
        setOnClickListener {
            album?.let {
                // Type -1 opens the album page; any other type opens column detail.
                if (it.type == -1) AlbumPageView.ROUTER.open(
                    context,
                    it
                ) else ColumnDetailView.ROUTER.open(context, it)
            }
        }
        enableShimmer(false)
    }


    protected fun removeDoInflated(tag: String? = null) {
        if (tag != null) doOnInflatedMap.remove(tag) else doOnInflatedQueue.clear()
    }

    protected fun isInflated(): Boolean {
        // The content view's tag is the layout resource id itself, so this lookup doubles as the
        // inflated check.
        return findViewWithTag<View>(getLayoutRes()) != null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val cachedView = findViewWithTag<View>(getLayoutRes())
        if (cachedView == null) {
            setBackgroundResource(R.drawable.img_item_placeholder)
            AsyncLayoutInflater.getInstance().apply {
                // Cancels any pending inflation for this parent first, so re-attaching does not
                // queue a second copy.
                cancel(getLayoutRes(), this@AbstractAlbumView)
                inflate(getLayoutRes(), this@AbstractAlbumView, true,
                    object : AsyncLayoutInflater.OnInflateFinishedListener {
                        override fun onInflateFinished(view: View, resId: Int, parent: ViewGroup?) {
                            background = null
                            // Results arriving after the parent detached are ignored.
                            if (parent?.isAttachedToWindow == true) {
                                val existingView = findViewWithTag<View>(resId)
                                // If a tagged view already exists, the new copy is removed so only
                                // one content view remains.
                                if (existingView == null) {
                                    // Tagging before consuming makes isInflated true for blocks
                                    // that call doOnInflated again.
                                    view.tag = resId
                                    consumeDoOnInflated(view)
                                } else {
                                    Logger.print("View with tag($resId) has added, now should remove >>> $view")
                                    parent.removeView(view)
                                }
                            }
                        }
                    })
            }
        } else {
            consumeDoOnInflated(cachedView)
        }
        showAlbumFunc?.invoke()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AsyncLayoutInflater.getInstance().cancel(getLayoutRes(), this)
        // Only the untagged queue is dropped; tagged blocks such as showAlbum survive detach and
        // run after the next inflation.
        doOnInflatedQueue.clear()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }


    abstract fun showAlbum(album: Album, posterOrientation: Int)
    fun setAlbum(album: Album) {
        this@AbstractAlbumView.thisAlbum = album
        // Stays pending until invoked while shown, then clears itself; the showAlbum tag makes
        // repeated calls before inflation collapse into one.
        showAlbumFunc = {
            if (isShown) {
                try {
                    doOnInflated("showAlbum") {
                        showAlbum(album, albumPosterOrientation)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                showAlbumFunc = null
            }
        }
        showAlbumFunc?.invoke()
    }

    internal open fun cleanBitmap() {

    }

    /**
     * Once inflated, showing re-applies the album, while hiding releases bitmaps and clears
     * Glide's memory cache.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        doOnInflated("onVisibilityChanged") {
            this@AbstractAlbumView.findViewWithTag<View>(getLayoutRes())?.visibility = if (this@AbstractAlbumView.isShown) View.VISIBLE
            else View.GONE
            if (this@AbstractAlbumView.isShown) {
                album?.let {
                    setAlbum(it)
                }
            } else {
                cleanBitmap()
                Glide.get(this@AbstractAlbumView.context).clearMemory()
            }
        }
    }
}
