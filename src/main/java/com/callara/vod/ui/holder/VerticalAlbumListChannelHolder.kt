/*
 * Shows one channel row: the channel title, a tinted channel icon and a horizontal grid of
 * recommended albums. Each time the holder is attached it empties the grid, shows the icon from
 * the "vod" CacheManager or loads it with Glide, and asks the presenter for recommendations. The
 * presenter returns them through showRecommendAlbums, which appends them to the adapter. While
 * attached, the holder listens to grid focus so it can restore the last focused album when albums
 * arrive again, and it stops listening on detach.
 */
package com.callara.vod.ui.holder

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.xyz.base.app.mvp.MvpViewHolder
import com.callara.vod.contract.album.RecommendListView
import com.callara.vod.contract.album.RecommendView
import com.callara.vod.ui.adapter.AlbumAdapter
import com.callara.vod.presenter.ChannelPresenter
import com.callara.vod.repository.ChannelVodModel
import com.callara.vod.ui.widget.SpacingItemDecoration
import com.callara.vod.view.TvHorizontalGridView
import com.callara.vod.withRequestOptions
import com.callara.vodlib.R
import com.xyz.base.utils.BlurUtils
import com.xyz.base.utils.Logger
import com.xyz.base.utils.cache.CacheManager
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import java.nio.ByteBuffer
import java.security.MessageDigest

class VerticalAlbumListChannelHolder(parent: ViewGroup) :
        MvpViewHolder<Channel, RecommendView>(parent, R.layout.item_vertical_album_list), RecommendListView,
        TvHorizontalGridView.OnItemFocusListener {
    private val adapter: AlbumAdapter by lazy { AlbumAdapter(mutableListOf(), 0) }
    private val albumListView: TvHorizontalGridView by lazy { itemView.findViewById<TvHorizontalGridView>(R.id.thgv_album_list) }
    private val channelIconView by lazy { itemView.findViewById<ImageView>(R.id.iv_channel_icon) }
    private val channelTitleView by lazy { itemView.findViewById<TextView>(R.id.tv_channel_title) }
    private val loadingView by lazy { itemView.findViewById<View>(R.id.pb_loading) }
    /**
     * Last focused album index, keyed by adapterPosition. It survives the list being cleared and refilled on
     * re-attach.
     */
    private val selectedPositions = SparseIntArray()

    init {
        val interval = context.resources.getDimensionPixelSize(R.dimen.px10)
        albumListView.addItemDecoration(SpacingItemDecoration(interval, interval, interval, 0, 0))
        albumListView.adapter = adapter
    }

    override fun bindItem(data: Channel, position: Int) {
        channelTitleView.text = data.name
    }

    override fun onItemFocused(pChild: View, hasFocus: Boolean, position: Int) {
        if (hasFocus) {
            // Only focus gains are recorded, so an album losing focus does not overwrite the saved
            // index for this row.
            selectedPositions.put(adapterPosition, position)
        }
    }

    @SuppressLint("RestrictedApi")
    override fun showRecommendAlbums(albums: List<Album>) {
        // The channel tile is appended only when there are at least 10 albums and the resource
        // flag is true. For example, 12 albums give 13 items and 9 albums give 9. getItem()!!
        // throws if no channel is bound.
        val list = if (albums.size >= 10 &&
                context.resources.getBoolean(R.bool.show_more_in_album_list)
        ) {
            albums + Album.fromChannel(getItem()!!)
        } else {
            albums
        }
        adapter.append(*list.toTypedArray())
        // SparseIntArray.get returns 0 for a row with no saved entry, so a row that was never
        // focused selects its first album.
        albumListView.setSelectedPosition(selectedPositions.get(adapterPosition))
    }

    override fun onAttached() {
        super.onAttached()
        //清除items
        if (adapter.getItemsCopy().isNotEmpty()) {
            adapter.clearItems()
            adapter.notifyDataSetChanged()
        }
        //检查缓存
        getItem().let {
            // With no bound item, the key becomes the string "null".
            val key = it?.channelId.toString()
            val cacheManager = CacheManager.getInstance("vod")
            // The cache holds two entries: channelId to poster URL, and poster URL to bitmap. An
            // empty default URL is used when no URL is stored for this channel.
            val iconUrl = cacheManager.getOrDefault(key, "")
            val bitmap = cacheManager.get<Bitmap>(iconUrl)
            // The icon is loaded from the network when the cached URL no longer matches the
            // current poster or its bitmap is missing. The old bitmap entry is dropped first.
            if (iconUrl != it?.poster || bitmap == null) {
                cacheManager.remove(iconUrl)
                //从网络读取channelIcon
                Glide.with(context)
                        .asBitmap()
                        .load(it?.poster)
                        .withRequestOptions {
                            it.diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .transform(object : BitmapTransformation() {
                                        // The key written to the digest is a 32-byte buffer that
                                        // holds this holder's hashCode, so different holder
                                        // instances produce separate cached results for this
                                        // transformation.
                                        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                                            val bytes = ByteBuffer.allocate(32)
                                                    .putInt(this@VerticalAlbumListChannelHolder.hashCode())
                                                    .array()
                                            messageDigest.update(bytes)
                                        }

                                        override fun transform(
                                            pool: BitmapPool,
                                            toTransform: Bitmap,
                                            width: Int,
                                            height: Int
                                        ): Bitmap {
                                            // The bitmap is tinted with the title's default text
                                            // color, and the same bitmap object is returned rather
                                            // than one taken from the pool.
                                            BlurUtils.tintBitmap(
                                                inBmp = toTransform,
                                                color = channelTitleView.textColors.defaultColor
                                            )
                                            return toTransform
                                        }
                                    })
                                    .priority(Priority.HIGH)
                        }
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // The result is ignored if the holder was rebound to another
                                // channel or poster while loading, so a late response cannot show
                                // the wrong icon.
                                if (getItem()?.channelId.toString() != key || getItem()?.poster != it?.poster) return
                                channelIconView.setImageBitmap(resource)
                                // Both entries are written only after a successful load.
                                // poster!! throws if the bound item has no poster by then.
                                cacheManager.putValue(key, getItem()?.poster!!, false)
                                cacheManager.putValue(getItem()?.poster!!, resource, false)
                            }
                        })
            } else {
                // Cache hit: the stored bitmap is shown and Glide is not called.
                Logger.log("从缓存中读取channelIcon")
                channelIconView.setImageBitmap(bitmap)
            }
        }
        // The recommendations arrive asynchronously through showRecommendAlbums and showLoading.
        getItem()?.let { getPresenter().showRecommendRequest(it) }
        albumListView.addOnItemFocusListener(this)
    }

    override fun onDetached() {
        super.onDetached()
        // This removal matches the registration in onAttached, so a detached holder no longer
        // records focus.
        albumListView.removeOnItemFocusListener(this)
    }

    override fun createPresenter(): RecommendView =
            ChannelPresenter(context, this, ChannelVodModel(context))

    /**
     * The sequence argument is ignored; only the visibility of the loading view changes.
     */
    override fun showLoading(show: Boolean, sequence: CharSequence?) {
        loadingView.visibility = if (show) View.VISIBLE else View.GONE
    }
}
