/*
 * Shows the detail page for one album passed in the launch intent, with its text fields, a poster,
 * a crossfaded window background, an optional episode row and a season spinner. initData wires the
 * play button and spinner, then hands the intent's album to the presenter that createPresenter
 * builds with this activity as its view. The presenter can answer through the view callbacks:
 * showVideo fills the page, showPlayRecords fills the spinner, showPlayRecord selects a season,
 * and showAlbum covers an album that is no longer available. showVideo stores the album in
 * albumDetail, and the play button and getCurrentVideo read it, so showVideo must run before
 * either is used.
 */
package com.callara.vod.ui.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.HorizontalGridView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.callara.vod.base.BaseActivity
import com.callara.vod.contract.AlbumPresenter
import com.callara.vod.contract.ColumnDetailView
import com.callara.vod.entity.ListSeasonInfoItem
import com.callara.vod.presenter.AlbumDetailPresenter
import com.callara.vod.repository.AlbumRepository
import com.callara.vod.store.ScreenUtils
import com.callara.vod.ui.adapter.SettingsAdapter
import com.callara.vod.ui.widget.AlbumRemovedWindow
import com.callara.vod.view.TvScrollView
import com.callara.vod.withRequestOptions
import com.callara.vodlib.R
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.base.utils.BlurUtils
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.SeasonInfo

@Route(path = "/album/pop_detail")
class PopAlbumDetailActivity : BaseActivity<AlbumPresenter>(R.layout.activity_pop_album_detail), ColumnDetailView {

    private val tvAlbumName: AppCompatTextView by lazy { findViewById(R.id.tv_album_name) }
    private val spSeasonList: AppCompatSpinner by lazy { findViewById(R.id.sp_season_list) }
    private val ficPlay: FocusableItemContainer by lazy { findViewById(R.id.fic_play) }
    private val hgvEpisodes: HorizontalGridView by lazy { findViewById(R.id.hgv_episode) }

    private val tvSummary: AppCompatTextView by lazy { findViewById(R.id.tv_summary) }
    private val ivPoster: AppCompatImageView by lazy { findViewById(R.id.iv_poster) }
    private val tvGenre: AppCompatTextView by lazy { findViewById(R.id.tv_genre) }
    private val tvActors: AppCompatTextView by lazy { findViewById(R.id.tv_actors) }
    private val tvDirector: AppCompatTextView by lazy { findViewById(R.id.tv_director) }
    private val tvRelease: AppCompatTextView by lazy { findViewById(R.id.tv_release_date) }
    private val tvDuration: AppCompatTextView by lazy { findViewById(R.id.tv_duration) }

    private val tvTitleGenre: AppCompatTextView by lazy { findViewById(R.id.tv_title_genre) }
    private val tvTitleActors: AppCompatTextView by lazy { findViewById(R.id.tv_title_actors) }
    private val tvTitleDirector: AppCompatTextView by lazy { findViewById(R.id.tv_title_director) }
    private val tvTitleRelease: AppCompatTextView by lazy { findViewById(R.id.tv_title_release_date) }
    private val tvTitleDuration: AppCompatTextView by lazy { findViewById(R.id.tv_title_duration) }

    /**
     * Built on first use. Dismissing the popup finishes the activity, so closing it also leaves
     * the page.
     */
    private val removedWindow: AlbumRemovedWindow by lazy {
        AlbumRemovedWindow(this).apply {
            setOnDismissListener {
                finish()
            }
        }
    }

    /**
     * Set only in showVideo. Reading it before that throws UninitializedPropertyAccessException,
     * which applies to the play click and getCurrentVideo.
     */
    private lateinit var albumDetail: Album2

    private fun albumFromIntent(): Album {
        // The cast throws if the "album" extra is absent or is not an Album, so callers must
        // always supply it.
        return intent.getSerializableExtra("album") as Album
    }

    /**
     * The activity is passed twice, once as the context and once as the ColumnDetailView the
     * presenter reports to.
     */
    override fun createPresenter(): AlbumPresenter = AlbumDetailPresenter(this, this, AlbumRepository(this))

    override fun initData(savedInstanceState: Bundle?) {
        ficPlay.setOnClickListener {
            AlbumPlayerActivity.launch(albumDetail)
        }
        spSeasonList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // view is null when the spinner has no view for the selected item, and then no
                // child's icon matches, so every icon is hidden.
                val selectedView = view?.findViewById<AppCompatImageView>(R.id.iv_icon)
                selectedView?.setImageResource(R.drawable.ic_folder)
                // Only the spinner's current child views are visited, and only the one that was
                // just selected keeps its icon visible.
                for (i in 0 until parent.childCount) {
                    parent.getChildAt(i).findViewById<AppCompatImageView>(R.id.iv_icon).apply {
                        visibility = if (selectedView == this) View.VISIBLE else View.GONE
                    }
                }
                // The adapter is always the SettingsAdapter of ListSeasonInfoItem that
                // showPlayRecords sets.
                @Suppress("UNCHECKED_CAST")
                val seasonItem = (parent.adapter as SettingsAdapter<ListSeasonInfoItem>).getItem(position)
                // A selection made by the user or by showPlayRecord reaches this point and hands
                // that item's season back to the presenter.
                presenter.onPlayRecordLoaded(seasonItem.seasonInfo)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // On both focus gain and focus loss, the selected state is cleared on every child view the
        // spinner currently holds.
        spSeasonList.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            for (i in 0 until spSeasonList.childCount) {
                spSeasonList.getChildAt(i).isSelected = false
            }
        }
        // Runs last, after the listeners are in place, so callbacks the presenter makes find the
        // play button and spinner already wired.
        presenter.onAlbumClick(albumFromIntent())
    }

    override fun setLoading(visible: Boolean) {
    }

    override fun showAlbums(albumList: List<Album>) {

    }

    override fun setFavorite(favorite: Boolean) {
    }

    override fun setFavoriteState(favorite: Boolean) {
    }

    override fun showContentView() {
        ficPlay.visibility = View.VISIBLE
        tvSummary.visibility = View.VISIBLE
        tvGenre.visibility = View.VISIBLE
        tvActors.visibility = View.VISIBLE
        tvDirector.visibility = View.VISIBLE
        tvRelease.visibility = View.VISIBLE
        tvDuration.visibility = View.VISIBLE

        tvTitleGenre.visibility = View.VISIBLE
        tvTitleActors.visibility = View.VISIBLE
        tvTitleDirector.visibility = View.VISIBLE
        tvTitleRelease.visibility = View.VISIBLE
        tvTitleDuration.visibility = View.VISIBLE
    }

    override fun showNoNetwork() {
        // The focus request is posted to run 32 ms later rather than made at once.
        ficPlay.postDelayed({
            ficPlay.requestFocus()
        }, 32)
    }

    override fun showEmptyView() {
        ficPlay.visibility = View.GONE
        hgvEpisodes.visibility = View.GONE
        tvSummary.visibility = View.GONE
        tvGenre.visibility = View.GONE
        tvActors.visibility = View.GONE
        tvDirector.visibility = View.GONE
        tvRelease.visibility = View.GONE
        tvDuration.visibility = View.GONE

        tvTitleGenre.visibility = View.GONE
        tvTitleActors.visibility = View.GONE
        tvTitleDirector.visibility = View.GONE
        tvTitleRelease.visibility = View.GONE
        tvTitleDuration.visibility = View.GONE
    }

    override fun setVisible(visible: Boolean) {
    }

    fun setLoadingMore(loadingMore: Boolean) {
    }

    /**
     * An empty list returns early, leaving the spinner hidden or still holding a previous adapter.
     */
    override fun showPlayRecords(seasons: List<SeasonInfo>) {
        if (seasons.isNotEmpty()) {
            spSeasonList.visibility = View.VISIBLE
            spSeasonList.adapter = SettingsAdapter(seasons.map {
                ListSeasonInfoItem(it)
            })
        }
    }

    override fun setActionEnabled(enabled: Boolean) {
    }

    override fun setPlaying(playing: Boolean) {
    }

    override fun showTitle(text: String) {
    }

    @SuppressLint("SetTextI18n")
    override fun showVideo(albumDetail: Album2) {
        this.albumDetail = albumDetail
        tvAlbumName.text = albumDetail.name

        // Pipe separators are shown as commas, so "Drama|Comedy" becomes "Drama, Comedy". A null
        // labels or actors value leaves the field empty.
        tvGenre.text = albumDetail.labels?.replace("|", ", ")
        tvActors.text = albumDetail.actors?.replace("|", ", ")
        tvDirector.text = albumDetail.directors.replace("|", ", ")
        tvRelease.text = albumDetail.onlineDate
        // The number is followed by a bare "min" suffix, so a duration of 95 shows as "95min".
        tvDuration.text = "${albumDetail.duration}min"

        tvSummary.text = albumDetail.description
        // Glide's memory cache is emptied before the background and poster loads below are
        // started.
        Glide.get(this).clearMemory()

        if (albumDetail.backgroundImage.isBlank()) {
            // Without a background image, a blurred copy of the poster becomes the window background
            Glide.with(this)
                .asBitmap()
                .load(albumDetail.poster)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The crop and the blur are done by BlurUtils with the arguments as
                        // written. The cropped bitmap is recycled right after the blur call, so it
                        // must not be touched after that.
                        val cropped = BlurUtils.cropForScreen(this@PopAlbumDetailActivity, resource, 0)
                        val blurWallpaper = BlurUtils.scaleAndBlur(this@PopAlbumDetailActivity, cropped, 12f, 0.5f)
                        cropped.recycle()
                        window.decorView.run {
                            // If an earlier load already installed a TransitionDrawable, its end
                            // layer (index 1) is taken as the new start layer. Transitions
                            // therefore never nest, and each fade starts from the image currently
                            // on screen.
                            var background = background
                            if (background is TransitionDrawable) {
                                background = background.getDrawable(1)
                            }
                            val transition = TransitionDrawable(arrayOf(background, BitmapDrawable(resources, blurWallpaper)))
                            transition.isCrossFadeEnabled = true
                            setBackground(transition)
                            // The fade from the old background to the new one takes 300 ms.
                            transition.startTransition(300)
                        }
                    }
                })
        } else {
            Glide.with(this)
                .load(albumDetail.backgroundImage)
                .withRequestOptions { requestOptions ->
                    requestOptions
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(true)
                        .override(ScreenUtils.getScreenWidth(this) / 3, ScreenUtils.getScreenWidth(this) / 3)
                }
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // Uses the same layer handover and 300 ms crossfade as the blurred-poster
                        // branch above.
                        window.decorView.run {
                            var background = background
                            if (background is TransitionDrawable) {
                                background = background.getDrawable(1)
                            }
                            val transition = TransitionDrawable(arrayOf(background, resource))
                            transition.isCrossFadeEnabled = true
                            setBackground(transition)
                            transition.startTransition(300)
                        }
                    }
                })
        }

        // The poster always loads into ivPoster with a crossfade, whichever background branch ran.
        Glide.with(this)
            .load(albumDetail.poster)
            .transition(DrawableTransitionOptions.withCrossFade())
            .withRequestOptions(PosterRequestOptions)
            .into(ivPoster)

        // The episode row is shown only when episodes exist and the type is 2, 5, 6, 8 or 9. Every
        // other case hides it.
        if (albumDetail.episodes.isNotEmpty()) {
            when (albumDetail.type) {
                1 -> {
                    hgvEpisodes.visibility = View.GONE
                }

                2, 5, 6, 8, 9 -> {
                    hgvEpisodes.visibility = View.VISIBLE
                    // A new adapter is built on each showVideo call, and its click listener holds
                    // the album passed to that call.
                    hgvEpisodes.adapter = StateRecyclerAdapter(albumDetail.episodes, EpisodeHolderFactory).apply {
                        setClickListener(EpisodeClickListener(albumDetail))
                    }

                }

                else -> {
                    hgvEpisodes.visibility = View.GONE
                }
            }
        } else {
            hgvEpisodes.visibility = View.GONE
        }
    }

    override fun showPlayRecord(seasonInfo: SeasonInfo) {
        // Copies the spinner's items into an array. This needs an adapter already set by
        // showPlayRecords, and every item must be a ListSeasonInfoItem or the cast fails.
        val listSeasonInfoItems = arrayOfNulls<ListSeasonInfoItem>(spSeasonList.adapter.count)
        val count = spSeasonList.adapter.count
        for (i in 0 until count) {
            listSeasonInfoItems[i] = spSeasonList.adapter.getItem(i) as ListSeasonInfoItem
        }
        // Matching uses equals on seasonInfo. If no item matches, index is -1 and the current
        // selection is left unchanged.
        val index = listSeasonInfoItems.indexOfFirst { it?.seasonInfo == seasonInfo }
        if (index >= 0) {
            // A change of position fires the item-selected listener from initData, which passes
            // the same season back to the presenter.
            spSeasonList.setSelection(index)
        }
    }

    override fun getCurrentVideo(): Album2? = albumDetail

    override fun showAlbum(album: Album) {
        // The whole scrolling content is hidden, so only the removed-album popup stays visible.
        // Dismissing the popup then closes the activity.
        findViewById<TvScrollView>(R.id.tvsv_root).visibility = View.GONE

        removedWindow.setAlbum(album)
        removedWindow.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }
}
