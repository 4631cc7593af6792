/*
 * Binds one channel row: the channel name as title, a tinted channel icon, and a horizontal list
 * of that channel's recommended albums supplied by ChannelPresenter. Most work starts in
 * onAttached, which clears albums left from an earlier binding, shows the icon from CacheManager
 * or loads it with Glide into IconLoadTarget, asks the presenter for albums and registers this
 * holder as focus listener. The presenter answers through showLoading and showRecommendAlbums. The
 * last focused album of each row is kept in positions and restored when albums are shown again,
 * and onDetached removes the focus listener.
 */
package com.callara.vod.ui.holder

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.xyz.base.app.mvp.MvpViewHolder
import com.callara.vod.contract.album.RecommendListView
import com.callara.vod.contract.album.RecommendView
import com.callara.vod.presenter.ChannelPresenter
import com.callara.vod.repository.ChannelVodModel
import com.callara.vod.ui.widget.SpacingItemDecoration
import com.callara.vod.view.TvHorizontalGridView
import com.callara.vod.withRequestOptions
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.base.utils.BlurUtils
import com.xyz.base.utils.Logger
import com.xyz.base.utils.cache.CacheManager
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import java.io.Serializable
import java.nio.ByteBuffer
import java.security.MessageDigest

class HorizontalAlbumListChannelHolder(parent: ViewGroup) : MvpViewHolder<Channel, RecommendView>(parent, R.layout.item_horizontal_album_list), RecommendListView, TvHorizontalGridView.OnItemFocusListener {

    private val albumListView by lazy { itemView.findViewById<TvHorizontalGridView>(R.id.thgv_album_list) }
    internal val iconView by lazy { itemView.findViewById<ImageView>(R.id.iv_channel_icon) }
    private val titleView by lazy { itemView.findViewById<TextView>(R.id.tv_channel_title) }
    private val loadingView by lazy { itemView.findViewById<LottieAnimationView>(R.id.pb_loading) }
    private val adapter by lazy {
        StateRecyclerAdapter<Any, ItemViewHolder<Any>>(
            emptyList(),
            ItemFactory,
            // view type 1 marks the channel itself, appended as the trailing "more" item
            { item, _ -> if (item == getItem()) 1 else 0 })
    }
    /**
     * Last focused album position, keyed by adapterPosition, so the row can restore its selection when albums
     * are shown again.
     */
    private val positions = SparseIntArray()

    init {
        val space = context.resources.getDimensionPixelSize(R.dimen.px10)
        albumListView.addItemDecoration(SpacingItemDecoration(space, space, space, 0, 0))
        albumListView.adapter = adapter
    }

    override fun createPresenter() = ChannelPresenter(context, this, ChannelVodModel(context))

    override fun bindItem(data: Channel, position: Int) {
        titleView.text = data.name
    }

    override fun showLoading(loading: Boolean, text: CharSequence?) {
        if (loading) {
            loadingView.visibility = View.VISIBLE
            loadingView.playAnimation()
        } else {
            loadingView.visibility = View.GONE
            loadingView.cancelAnimation()
        }
    }

    override fun onItemFocused(view: View, hasFocus: Boolean, position: Int) {
        // Only focus gains are recorded, keyed by this row's adapterPosition, so each row keeps
        // its own selected album.
        if (hasFocus) positions.put(adapterPosition, position)
    }

    @SuppressLint("RestrictedApi")
    override fun showRecommendAlbums(albums: List<Album>) {
        // With 12 albums and the flag set, a 13-element array is appended whose last element is
        // the bound channel, giving view type 1; with 9 albums only the 9 albums are appended. The
        // first branch requires a bound channel because of getItem()!!.
        adapter.append(
            if (albums.size >= 10 && context.resources.getBoolean(R.bool.show_more_in_album_list)) {
                Array<Serializable>(albums.size + 1) { i ->
                    if (i == albums.size) getItem()!! as Serializable else albums[i]
                }
            } else {
                albums.toTypedArray()
            }
        )
        // SparseIntArray returns 0 for a row with no recorded focus, so such a row selects its
        // first album.
        albumListView.setSelectedPosition(positions[adapterPosition])
    }

    override fun onDetached() {
        super.onDetached()
        albumListView.removeOnItemFocusListener(this)
    }

    override fun onAttached() {
        super.onAttached()
        // A recycled holder still holds the previous channel's albums, and showRecommendAlbums
        // appends, so they are cleared before new ones are requested.
        if (adapter.getItemsCopy().isNotEmpty()) {
            adapter.clearItems()
            adapter.notifyDataSetChanged()
        }
        (getItem())?.run {
            // Two cache entries work together: the channel id maps to the poster URL last loaded,
            // and that URL maps to the icon bitmap.
            val cacheKey = channelId.toString()
            val cacheManager = CacheManager.getInstance("vod")
            val url = cacheManager.getOrDefault(cacheKey, "") as String
            val bitmap = cacheManager.get<Bitmap>(url)
            Logger.d("cacheChannelIconKey:%s  url:%s", cacheKey, url)

            // The cached bitmap is used only when the stored URL still equals the channel's
            // current poster and the bitmap is still present.
            if (url == poster && bitmap != null) {
                Logger.log("从缓存中读取channelIcon")
                iconView.setImageBitmap(bitmap)
            } else {
                // Drops the bitmap stored under the old URL, since IconLoadTarget will store a new
                // one under the current poster.
                cacheManager.remove(url)
                Glide.with(context)
                    .asBitmap().load(poster)
                    .withRequestOptions {
                        it.diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(object : BitmapTransformation() {

                                // The int fills the first four of 32 bytes, so Glide's cached
                                // transformed result is keyed per holder instance.
                                override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                                    messageDigest.update(
                                        ByteBuffer.allocate(32).putInt(this@HorizontalAlbumListChannelHolder.hashCode()).array()
                                    )
                                }

                                // tints the icon with the title's text color
                                override fun transform(
                                    pool: BitmapPool,
                                    toTransform: Bitmap,
                                    outWidth: Int,
                                    outHeight: Int
                                ): Bitmap {
                                    // The tint color is read from titleView when Glide runs the
                                    // transform, not when the request is built.
                                    BlurUtils.tintBitmap(toTransform, titleView.textColors.defaultColor)
                                    return toTransform
                                }
                            })
                            .priority(Priority.HIGH)
                    }
                    .into(IconLoadTarget(this, cacheManager, cacheKey, this@HorizontalAlbumListChannelHolder))
            }
            // Results come back asynchronously through showLoading and showRecommendAlbums.
            getPresenter().showRecommendRequest(this)
            // Added on every attach and removed in onDetached, so a holder listens only while
            // attached.
            albumListView.addOnItemFocusListener(this@HorizontalAlbumListChannelHolder)
        }
    }
}
