/*
 * Shows one album's detail page on a focus-driven TV layout and serves as the presenter's view.
 * initData wires the listeners, adds the player fragment and asks the presenter to load the album
 * from the intent. The presenter then calls back into showVideo, showAlbums, showPlayRecords and
 * the other view methods to fill the page. showVideo splits the episodes into groups, builds the
 * grids and hands the album to the player, whose track and episode callbacks keep the spinners and
 * grids in step. Shared state is albumDetail, the per-group adapter cache adaptersByIndex,
 * isFavorited and the focus saved before full screen.
 */
package com.callara.vod.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.callara.vod.base.BaseActivity
import com.callara.vod.contract.AlbumPresenter
import com.callara.vod.contract.ColumnDetailView
import com.callara.vod.entity.ListSeasonInfoItem
import com.callara.vod.player.PlayerTrackInfo
import com.callara.vod.player.xyz.PlayerContainer
import com.callara.vod.player.xyz.VodPlayer
import com.callara.vod.presenter.AlbumDetailPresenter
import com.callara.vod.repository.AlbumRepository
import com.callara.vod.ui.adapter.AlbumAdapter
import com.callara.vod.ui.adapter.SettingsAdapter
import com.callara.vod.ui.fragment.AlbumPlayerFragment
import com.callara.vod.ui.holder.EpisodeSetItemHolder
import com.callara.vod.ui.widget.AlbumRemovedWindow
import com.callara.vod.store.FocusUtils
import com.callara.vod.store.ScreenUtils
import com.callara.vod.view.SettableTextView
import com.callara.vod.view.TvHorizontalGridView
import com.callara.vod.view.TvLinearLayout
import com.callara.vod.view.TvScrollView
import com.callara.vod.withRequestOptions
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.base.utils.Logger
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.Album2.Episode
import com.xyz.module.vod.album.SeasonInfo
import com.xyz.module.vod.util.cast

/**
 * Opened through ARouter at this path. Callers must put a serializable Album under the "album"
 * extra, which getAlbumFromIntent casts without checking.
 */
@Route(path = "/album/svc_detail")
class AlbumDetailActivity : BaseActivity<AlbumPresenter>(R.layout.activity_album_detail), ColumnDetailView {
    /**
     * The presenter receives this activity both as context and as its view, along with a
     * repository built on the same context.
     */
    override fun createPresenter(): AlbumPresenter =
        AlbumDetailPresenter(this, this, AlbumRepository(this))

    /**
     * Each view is looked up on first access and then kept, so the layout must already be inflated
     * when any of them is first read.
     */
    private val playerView by lazy { findViewById<PlayerContainer>(R.id.sfv_player) }
    private val albumName by lazy { findViewById<AppCompatTextView>(R.id.tv_album_name) }
    private val seasonSpinner by lazy { findViewById<AppCompatSpinner>(R.id.sp_season_list) }
    private val audioSpinner by lazy { findViewById<AppCompatSpinner>(R.id.sp_audio_list) }
    private val subtitleSpinner by lazy { findViewById<AppCompatSpinner>(R.id.sp_subtitle_list) }
    private val albumScore by lazy { findViewById<AppCompatTextView>(R.id.tv_album_score) }
    private val directorTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_director_title) }
    private val directorInfo by lazy { findViewById<AppCompatTextView>(R.id.tv_director_info) }
    private val typeTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_type_title) }
    private val typeInfo by lazy { findViewById<AppCompatTextView>(R.id.tv_type_info) }
    private val actorTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_actor_title) }
    private val actorInfo by lazy { findViewById<AppCompatTextView>(R.id.tv_actor_info) }
    private val summaryTextView by lazy { findViewById<AppCompatTextView>(R.id.tv_summary) }
    private val fullScreenContainer by lazy { findViewById<FocusableItemContainer>(R.id.fic_full_screen) }
    private val summaryContainer by lazy { findViewById<FocusableItemContainer>(R.id.fic_summary) }
    private val favoriteContainer by lazy { findViewById<FocusableItemContainer>(R.id.fic_favorite) }
    private val episodeGrid by lazy { findViewById<TvHorizontalGridView>(R.id.thgv_episode) }
    private val episodeSetGrid by lazy { findViewById<TvHorizontalGridView>(R.id.thgv_episode_set) }
    private val episodeSetContainer by lazy { findViewById<LinearLayout>(R.id.ll_episode_set_container) }
    private val varietyEpisodeGrid by lazy { findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode) }
    private val suggestionGrid by lazy { findViewById<TvHorizontalGridView>(R.id.thgv_suggestion) }
    private val varietyContainer by lazy { findViewById<LinearLayout>(R.id.ll_variety_container) }
    private val suggestionContainer by lazy { findViewById<LinearLayout>(R.id.ll_suggestion_container) }
    private val rootScrollView by lazy { findViewById<TvScrollView>(R.id.tvsv_root) }
    private val albumInfoContainer by lazy { findViewById<ViewGroup>(R.id.ll_album_info_container) }
    private val favoriteTextView by lazy { findViewById<SettableTextView>(R.id.tv_favorite_text) }
    private val tagsContainer by lazy { findViewById<LinearLayout>(R.id.ll_tags) }

    /**
     * Set only by setVisible. The favorite button's click handler uses it to choose between
     * presenter.onReload and presenter.onRefreshClick.
     */
    private var isFavorited: Boolean = false
    /**
     * Holds the view that had focus when full screen was entered, so leaving full screen can give
     * focus back to it. It is left unchanged after the restore.
     */
    private var focusBeforeFullScreen: View? = null

    /**
     * Caches one episode adapter per group index, so a group's adapter and its "playing" state
     * survive moving between groups. Cleared whenever groups are rebuilt or a season is chosen.
     */
    private val adaptersByIndex = SparseArray<StateRecyclerAdapter<Episode, ItemViewHolder<Episode>>>()
    /**
     * Created by the first showAlbums call and reused afterwards, so the suggestion grid keeps one
     * adapter whose items are replaced.
     */
    private var albumAdapter: StateRecyclerAdapter<Album, ItemViewHolder<Album>>? = null

    /**
     * Used only to debounce notifyChildSelected. That method clears every pending message on this
     * handler before posting again.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Built on the first showAlbum call. Dismissing the window finishes the activity, since the
     * page body is hidden by then.
     */
    private val removedWindow by lazy {
        AlbumRemovedWindow(this).apply {
            setOnDismissListener { finish() }
        }
    }

    /**
     * Assigned only in showVideo. getCurrentVideo and the summary click read it, so reading it
     * before the first showVideo throws UninitializedPropertyAccessException.
     */
    private lateinit var albumDetail: Album2

    /**
     * Reads the activity's own intent. Because onNewIntent does not replace that intent, this
     * keeps returning the launch album for channel-type checks.
     */
    private fun getAlbumFromIntent(): Album {
        return intent.getSerializableExtra("album") as Album
    }

    /**
     * Because of type erasure, the cast checks only the adapter's class, not its element types. A
     * missing adapter or one of another class throws inside the try, and the method returns null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getEpisodeAdapter(): StateRecyclerAdapter<Episode, ItemViewHolder<Episode>>? {
        return try {
            episodeGrid.adapter as StateRecyclerAdapter<Episode, ItemViewHolder<Episode>>
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Same pattern for the group grid, whose items are whole episode lists; null until
     * showEpisodeSets first builds groups.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getEpisodeSetAdapter(): StateRecyclerAdapter<List<Episode>, ItemViewHolder<List<Episode>>>? {
        return try {
            episodeSetGrid.adapter as StateRecyclerAdapter<List<Episode>, ItemViewHolder<List<Episode>>>
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Same pattern for the two-row variety grid; null until showVarietyEpisode has been given a
     * non-empty list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getVarietyAdapter(): StateRecyclerAdapter<Episode, ItemViewHolder<Episode>>? {
        return try {
            varietyEpisodeGrid.adapter as StateRecyclerAdapter<Episode, ItemViewHolder<Episode>>
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Setup order matters. The grids and listeners are configured, the player fragment is added
     * and its track listener attached, and focus filtering is bound. Only then does the presenter
     * start loading, so callbacks find everything wired.
     */
    @SuppressLint("RestrictedApi")
    override fun initData(bundle: Bundle?) {
        // The episode-group, suggestion and variety sections start hidden. showEpisodeSets,
        // setLoading and showVarietyEpisode reveal them once there is data.
        episodeSetContainer.visibility = View.GONE
        suggestionContainer.visibility = View.GONE
        varietyContainer.visibility = View.GONE


        fullScreenContainer.setOnClickListener {
            toggleFullScreenMode()
        }

        summaryContainer.setOnClickListener {
            AlbumDetailInfoActivity.start(this.applicationContext, albumDetail)
        }

        // The branch depends on isFavorited as last set by setVisible.
        favoriteContainer.setOnClickListener {
            if (isFavorited) {
                presenter?.onReload()
            } else {
                presenter?.onRefreshClick()
            }
        }

        // Spinner reports its initial selection after an adapter is set, so this also runs once
        // when showPlayRecords fills the list. Each run releases the player, drops the cached
        // episode adapters and asks the presenter to load the chosen season.
        seasonSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Only the selected row keeps a visible icon. Every other visible child's icon is
                // hidden, so exactly one marker shows among the rows laid out.
                val selectedIconView: AppCompatImageView? = view?.findViewById(R.id.iv_icon)
                selectedIconView?.setImageResource(R.drawable.ic_folder)
                val childCount = parent.childCount
                (0 until childCount).forEach {
                    val iconView = parent.getChildAt(it).findViewById<AppCompatImageView>(R.id.iv_icon)
                    iconView.visibility = if (selectedIconView == iconView) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                val adapter: SettingsAdapter<ListSeasonInfoItem> = parent.adapter as SettingsAdapter<ListSeasonInfoItem>
                val listSeasonInfoItem = adapter.getItem(position)
                // The player is released and the group adapters are cleared before the new season
                // is requested. The next showVideo then starts from an empty adapter cache.
                playerView.release(false)
                adaptersByIndex.clear()
                presenter?.onPlayRecordLoaded(listSeasonInfoItem.seasonInfo)
            }

            override fun onNothingSelected(view: AdapterView<*>) {

            }

        }
        // On any focus change, gained or lost, every child's selected state is cleared. The same
        // reset is repeated for the audio and subtitle spinners below.
        seasonSpinner.setOnFocusChangeListener { v, hasFocus ->
            val childCount: Int = seasonSpinner.childCount
            (0 until childCount).forEach {
                val childAt = seasonSpinner.getChildAt(it)
                childAt.isSelected = false
            }
        }
        audioSpinner.setOnFocusChangeListener { v, hasFocus ->
            val childCount: Int = audioSpinner.childCount
            (0 until childCount).forEach {
                val childAt = audioSpinner.getChildAt(it)
                childAt.isSelected = false
            }
        }
        subtitleSpinner.setOnFocusChangeListener { v, hasFocus ->
            val childCount: Int = subtitleSpinner.childCount
            (0 until childCount).forEach {
                val childAt = subtitleSpinner.getChildAt(it)
                childAt.isSelected = false
            }
        }
        // Adjusts the rectangle the scroll view will bring on screen. In full screen the rectangle
        // is emptied. Otherwise the focused child's ancestors are walked up, and the first
        // matching container decides the change.
        rootScrollView.setOnComputeScrollDeltaToGetChildRectOnScreenListener { rect, scrolledChild ->
            if (playerView.fullScreen) {
                rect.set(Rect())
            } else {
                scrolledChild?.let {
                    // Example: an episode item inside the episode-group section sets rect.top to
                    // 0. A suggestion card instead has only rect.bottom replaced. Views under none
                    // of these containers keep their rectangle as is.
                    var parent: ViewParent? = it.parent
                    while (parent != null) {
                        if (parent == albumInfoContainer || parent == episodeSetContainer || parent == varietyContainer) {
                            rect.top = 0
                            break
                        } else if (parent == suggestionContainer) {
                            rect.bottom = 9999
                            break
                        } else {
                            parent = parent.parent
                        }
                    }
                }
            }
        }
        // All grids share one base spacing. The suggestion row uses five times that value.
        val space = resources.getDimensionPixelSize(R.dimen.px2)
        episodeGrid.setItemSpacing(space)
        episodeGrid.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ALIGNED)

        episodeSetGrid.setItemSpacing(space)
        episodeSetGrid.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ALIGNED)


        varietyEpisodeGrid.setItemSpacing(space)
        // Variety episodes are laid out in two rows, unlike the single-row episode and group
        // grids.
        varietyEpisodeGrid.setNumRows(2)

        suggestionGrid.setItemSpacing(5 * space)

        // The fragment is placed inside the player container under a fixed tag. commit is
        // asynchronous, so the fragment attaches after initData returns.
        val playerFragment = AlbumPlayerFragment()
        supportFragmentManager
            .beginTransaction()
            .apply {
                add(R.id.sfv_player, playerFragment, "android_media_player")
            }.commit()

        // One listener serves both track lists and episode changes. Subtitles fill subtitleSpinner
        // through onTrackListChanged, and audio tracks fill audioSpinner through onTracksReset. An
        // empty list hides the matching spinner.
        playerFragment.setSubtitleListener(object : VodPlayer.TrackListener {
            override fun onTrackListChanged(trackInfoList: List<PlayerTrackInfo>) {
                if (trackInfoList.isNotEmpty()) {
                    subtitleSpinner.visibility = View.VISIBLE
                    subtitleSpinner.adapter = SettingsAdapter(trackInfoList)
                } else {
                    subtitleSpinner.visibility = View.GONE
                }
            }

            // Installs the audio spinner's selection listener only once, the first time a track is
            // reported as selected. It then moves the spinner to the matching item so the
            // displayed choice follows the player.
            override fun onTrackSelected(trackInfo: PlayerTrackInfo) {
                val listener = audioSpinner.onItemSelectedListener
                if (listener == null) {
                    // Picking a row marks it with the audio icon and passes its track to the
                    // fragment through selectTrack2.
                    audioSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            val selectedIconView: AppCompatImageView? = view?.findViewById(R.id.iv_icon)
                            selectedIconView?.setImageResource(R.drawable.ic_audio_track)
                            val childCount = parent.childCount
                            (0 until childCount).forEach {
                                val iconView = parent.getChildAt(it).findViewById<AppCompatImageView>(R.id.iv_icon)
                                iconView.visibility = if (selectedIconView == iconView) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }
                            }
                            val adapter: SettingsAdapter<PlayerTrackInfo> = parent.adapter as SettingsAdapter<PlayerTrackInfo>
                            val trackInfo = adapter.getItem(position)
                            playerFragment.selectTrack2(trackInfo)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {
                        }

                    }
                }

                // The adapter is null until onTracksReset has supplied a non-empty list; in that
                // case no selection is made. Each equal item calls setSelection, so the last match
                // wins.
                val adapter = audioSpinner.adapter as SettingsAdapter<PlayerTrackInfo>?

                if (adapter != null) {

                    (0 until adapter.count).forEach {

                        val item = adapter.getItem(it)
                        if (item == trackInfo) {
                            audioSpinner.setSelection(it)
                        }
                    }
                }
            }

            // Replacing the adapter drops any previous audio selection. Later onTrackSelected
            // calls select within the new list.
            override fun onTracksReset(trackInfoList: List<PlayerTrackInfo>) {
                if (trackInfoList.isNotEmpty()) {
                    audioSpinner.visibility = View.VISIBLE
                    audioSpinner.adapter = SettingsAdapter(trackInfoList)
                } else {
                    audioSpinner.visibility = View.GONE
                }
            }

            // Mirrors onTrackSelected for the subtitle spinner. The listener is attached lazily,
            // then the spinner is moved to the item equal to the given track.
            override fun onTrackRemoved(trackInfo: PlayerTrackInfo) {
                val listener = subtitleSpinner.onItemSelectedListener
                if (listener == null) {
                    subtitleSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            val selectedIconView: AppCompatImageView? = view?.findViewById(R.id.iv_icon)
                            selectedIconView?.setImageResource(R.drawable.ic_subtitles)
                            val childCount = parent.childCount
                            (0 until childCount).forEach {
                                val iconView = parent.getChildAt(it).findViewById<AppCompatImageView>(R.id.iv_icon)
                                iconView.visibility = if (selectedIconView == iconView) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }
                            }
                            val adapter: SettingsAdapter<PlayerTrackInfo> = parent.adapter as SettingsAdapter<PlayerTrackInfo>
                            val trackInfo = adapter.getItem(position)
                            playerFragment.selectTrack2(trackInfo)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {
                        }

                    }
                }

                val adapter = subtitleSpinner.adapter as SettingsAdapter<PlayerTrackInfo>?

                if (adapter != null) {

                    (0 until adapter.count).forEach {

                        val item = adapter.getItem(it)
                        if (item == trackInfo) {
                            subtitleSpinner.setSelection(it)
                        }
                    }
                }
            }

            override fun onHidden() {

            }

            // Moves the "playing" marker between episodes. In grouped mode it finds the group
            // holding the new episode by seq and selects that group. It clears "playing" on every
            // cached adapter and sets it on the found position. In variety mode it refreshes the
            // rows of the previous and current episodes.
            @Suppress("UNCHECKED_CAST")
            override fun onEpisodeSwitched(last: Episode?, currentPlay: Episode) {
                Logger.debug("last: ${last?.album?.albumId}-${last?.shortName}-${last?.seq}, current: ${currentPlay.album.albumId}-${currentPlay.shortName}-${currentPlay.seq}")
                // Example: with groups of 10, an episode found as the fourth entry of the second
                // group yields groupIndex 1 and position 3. If no group holds the seq, nothing in
                // the grouped grids changes.
                val setAdapter = cast<Any>(getEpisodeSetAdapter()) as StateRecyclerAdapter<List<Episode>, ItemViewHolder<List<Episode>>>?
                setAdapter?.getItemsCopy()?.let { groups ->
                    // locate the group and the position inside it of the episode now playing
                    groups.mapIndexed { groupIndex, group ->
                        groupIndex to group.indexOfFirst { it.seq == currentPlay.seq }
                    }.firstOrNull { it.second >= 0 }?.let { (groupIndex, position) ->
                        getEpisodeSetAdapter()?.notifyItemChanged(groupIndex)
                        episodeSetGrid.setSelectedPosition(groupIndex)
                        // Every cached group adapter is cleared first, so at most one cached
                        // episode is marked playing afterwards.
                        for (i in 0 until adaptersByIndex.size()) {
                            adaptersByIndex.valueAt(i).setStateForAllFromPairs("playing" to false)
                        }
                        // The group's adapter is taken from the cache or created here. Selecting
                        // the group also triggers notifyChildSelected, which swaps it into the
                        // episode grid after its delay.
                        val groupEpisodes = getEpisodeSetAdapter()?.getItemsCopy()?.get(groupIndex) ?: emptyList()
                        obtainEpisodeAdapter(groupEpisodes, groupIndex).setStateFromPairs(position, "playing" to true)
                        episodeGrid.setSelectedPosition(position)
                    }
                }
                // Matching here uses list equality on the episode objects, not seq. A previous
                // episode that is null or absent is skipped, and only the current one is scrolled
                // to.
                val varietyAdapter = getVarietyAdapter()
                if (varietyAdapter != null) {
                    val list = varietyAdapter.getItemsCopy()
                    if (list.contains(last)) {
                        val index = list.indexOf(last)
                        Logger.debug(">>>>>>>>>>>>>>>>>>>>$last: $index")
                        varietyAdapter.notifyItemChanged(index)
                    }
                    if (list.contains(currentPlay)) {
                        val index = list.indexOf(currentPlay)
                        Logger.debug(">>>>>>>>>>>>>>>>>>>>$currentPlay: $index")
                        varietyAdapter.notifyItemChanged(index)
                        varietyEpisodeGrid.setSelectedPosition(index)
                    }
                }
            }
        })
        // Gives the container the fragment as its player. From here on, setSources, playItem and
        // release act through it.
        playerView.player = playerFragment

        // Clicking the small player only enters full screen. Leaving goes through onBackPressed.
        playerView.setOnClickListener {
            if (!playerView.fullScreen) {
                toggleFullScreenMode()
            }
        }

        // Any selection change in the group grid, by key or by setSelectedPosition, goes through
        // the debounced notifyChildSelected.
        episodeSetGrid.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                notifyChildSelected(parent, child, position)
            }
        })

        // The label depends on both focus and the selected state that setVisible keeps. See
        // updateFavoriteLabel.
        favoriteContainer.setOnFocusChangeListener { v, hasFocus ->
            favoriteTextView.isActivated = hasFocus
            updateFavoriteLabel(hasFocus)
        }

        // The focus filter is bound before initial focus is placed on the full-screen button, so
        // focus moves from there are already filtered.
        this.bindFocusFilter()
        fullScreenContainer.requestFocus()
        // For channel type 1 the suggestion row is made 60% as tall. Example: a height of 300 px
        // becomes 180 px. The params are reassigned in every case so the change is applied.
        val layoutParams = suggestionGrid.layoutParams
        if (getAlbumFromIntent().getChannelType() == 1) {
            layoutParams.height = (layoutParams.height * 0.6).toInt()
        }
        suggestionGrid.layoutParams = layoutParams
        // Image loading is paused while suggestions scroll and resumed when the list comes to
        // rest, so loads run only for cards that settle on screen.
        suggestionGrid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Logger.info("onScrollStateChanged  newState is $newState")
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@AlbumDetailActivity).resumeRequests()
                } else {
                    Glide.with(this@AlbumDetailActivity).pauseRequests()
                }
            }
        })
        // Starts the load. Results come back through the view callbacks below.
        presenter?.onAlbumClick(getAlbumFromIntent())
    }

    /**
     * Back first leaves full screen and only finishes the page from the normal layout.
     */
    override fun onBackPressed() {
        if (playerView.fullScreen) {
            toggleFullScreenMode()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The player is released and the page scrolled up before the new album is requested. The album
     * comes from the delivered intent, not from getAlbumFromIntent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        playerView.release(false)
        rootScrollView.arrowScroll(View.FOCUS_UP)
        presenter!!.onAlbumClick((intent.getSerializableExtra("album") as Album))
    }

    /**
     * Shows only a toast: success when true, error when false. It does not change isFavorited or
     * the label.
     */
    @SuppressLint("CheckResult")
    override fun setFavoriteState(isFavorited: Boolean) {
        if (isFavorited) {
            ToastHelper.success(this, R.string.added_to_favorite, Toast.LENGTH_SHORT).show()
        } else {
            ToastHelper.error(this, R.string.add_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each season is wrapped for the spinner adapter. Setting a new adapter leads to an initial
     * selection callback, which reloads that season through the listener in initData.
     */
    override fun showPlayRecords(seasons: List<SeasonInfo>) {
        if (seasons.isNotEmpty()) {
            seasonSpinner.visibility = View.VISIBLE
            seasonSpinner.adapter = SettingsAdapter(seasons.map {
                ListSeasonInfoItem(it)
            })
        } else {
            seasonSpinner.visibility = View.GONE
        }
    }

    /**
     * Focus is saved before entering full screen and restored before the flag is cleared on exit.
     * If nothing had focus, the restore does nothing.
     */
    private fun toggleFullScreenMode() {
        val fullScreen = playerView.fullScreen
        if (fullScreen.not()) {
            focusBeforeFullScreen = window.decorView.findFocus()
        } else {
            focusBeforeFullScreen?.requestFocus()
        }
        playerView.fullScreen = !fullScreen
    }

    /**
     * A true value shows the suggestion section and false hides it, with no other loading
     * indicator.
     */
    override fun setLoading(isLoading: Boolean) {
        suggestionContainer.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Disabling the container blocks its clicks; its visibility is left alone.
     */
    override fun setFavorite(isFavoriting: Boolean) {
        favoriteContainer.isEnabled = isFavoriting
    }

    /**
     * Album views become INVISIBLE so the layout keeps its space, while the three spinners become
     * GONE. showContentView restores the first group but not the spinners.
     */
    override fun showEmptyView() {
        playerView.visibility = View.INVISIBLE
        albumName.visibility = View.INVISIBLE
        albumScore.visibility = View.INVISIBLE
        directorTitle.visibility = View.INVISIBLE
        directorInfo.visibility = View.INVISIBLE
        typeTitle.visibility = View.INVISIBLE
        typeInfo.visibility = View.INVISIBLE
        actorTitle.visibility = View.INVISIBLE
        actorInfo.visibility = View.INVISIBLE
        summaryTextView.visibility = View.INVISIBLE
        fullScreenContainer.visibility = View.INVISIBLE
        favoriteContainer.visibility = View.INVISIBLE
        summaryContainer.visibility = View.INVISIBLE
        seasonSpinner.visibility = View.GONE
        audioSpinner.visibility = View.GONE
        subtitleSpinner.visibility = View.GONE
    }

    override fun showNoNetwork() {
        fullScreenContainer.requestFocus()
    }

    /**
     * Shows only a toast chosen by the flag, like setFavoriteState, with no other state change.
     */
    @SuppressLint("CheckResult")
    override fun setPlaying(playing: Boolean) {
        if (playing) {
            ToastHelper.success(this, R.string.remove_from_favorite, Toast.LENGTH_SHORT).show()
        } else {
            ToastHelper.error(this, R.string.unfavorite_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hiding uses GONE, so the row closes up.
     */
    override fun setActionEnabled(actionEnabled: Boolean) {
        favoriteContainer.visibility = if (actionEnabled) View.VISIBLE else View.GONE
    }


    /**
     * Fills the page for one album. Text fields are set, the blurred-looking background
     * cross-fades in, and tags are rebuilt. Episodes are routed by type into either the grouped
     * grids or the variety grid, then the player receives the album.
     */
    override fun showVideo(albumDetail: Album2) {
        this.albumDetail = albumDetail
        albumName.setText(albumDetail.name)
        val albumScoreText = albumDetail.score
        // The score is shown only when it parses as a number; once hidden, only showContentView makes it
        // visible again.
        if (!albumScoreText.isNullOrEmpty() && albumScoreText.toFloatOrNull() != null) {
            albumScore.setText(albumScoreText)
        } else {
            albumScore.visibility = View.GONE
        }
        directorInfo.setText(albumDetail.directors)
        actorInfo.setText(albumDetail.actors)
        typeInfo.setText(albumDetail.labels)
        summaryTextView.setText(albumDetail.description)
        // The memory cache is cleared and the background request skips it. The image is decoded in
        // RGB_565 at a third of the screen width on both sides, which keeps the backdrop small in
        // memory.
        Glide.get(this).clearMemory()
        Glide.with(this).load(albumDetail.backgroundImage).withRequestOptions {
            it.format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(true)
                .override(ScreenUtils.getScreenWidth(this) / 3, ScreenUtils.getScreenWidth(this) / 3)
        }.into(object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                //转场动画
                val decorView = window.decorView
                // When the current background is an earlier transition, only its end layer is
                // reused. Each change then fades from the last image instead of nesting
                // transitions.
                var currentDrawable = decorView.background
                currentDrawable = when (currentDrawable) {
                    is TransitionDrawable -> {
                        currentDrawable.getDrawable(1)
                    }
                    else -> {
                        currentDrawable
                    }
                }

                // A black_70 colour layer is drawn over the image. The cross-fade runs for 300 ms
                // from the old background.
                val layerDrawable =
                    LayerDrawable(arrayOf(resource, ColorDrawable(resources.getColor(R.color.black_70))))
                val transitionDrawable = TransitionDrawable(arrayOf(currentDrawable, layerDrawable))
                transitionDrawable.isCrossFadeEnabled = true
                decorView.background = transitionDrawable
                transitionDrawable.startTransition(300)
            }
        })
        populateTags(albumDetail)
        if (albumDetail.episodes.isNotEmpty()) {
            // Types 5 and 6 list episodes only in the two-row variety grid. Type 1 shows neither
            // episode section. Every other type, including 2, 8 and 9, goes to the grouped grids.
            // No episodes hides both sections.
            when (albumDetail.type) {
                5,
                6 -> {
                    showEpisodeSets(emptyList())
                    val episodeArray = albumDetail.episodes
                    showVarietyEpisode(episodeArray)
                }
                8 -> {
                    showEpisodeSets(albumDetail.episodes)
                    showVarietyEpisode(emptyList())
                }
                9 -> {
                    showEpisodeSets(albumDetail.episodes)
                    showVarietyEpisode(emptyList())
                }
                1 -> {
                    showEpisodeSets(emptyList())
                    showVarietyEpisode(emptyList())
                }
                2 -> {
                    showEpisodeSets(albumDetail.episodes)
                    showVarietyEpisode(emptyList())
                }
                else -> {
                    showEpisodeSets(albumDetail.episodes)
                    showVarietyEpisode(emptyList())
                }
            }

        } else {
            showEpisodeSets(emptyList())
            showVarietyEpisode(emptyList())
        }
        // Sources are handed to the player only after the episode groups are built; the player
        // starts the album as it receives it.
        playerView.setSources(albumDetail)
    }

    /**
     * Rebuilds the tag row from labels, duration and area, in that order, skipping empty values.
     * Example: a duration of "95" becomes the tag "95min". With no tags the row is hidden.
     */
    private fun populateTags(albumDetail: Album2) {
        tagsContainer.removeAllViews()
        val typeStr = albumDetail.labels
        if (!TextUtils.isEmpty(typeStr)) {
            tagsContainer.addView(createTagView(typeStr))
        }
        val durationStr = albumDetail.duration
        if (!TextUtils.isEmpty(durationStr)) {
            tagsContainer.addView(createTagView(String.format("%smin", durationStr)))
        }
        val regionStr = albumDetail.area
        if (!TextUtils.isEmpty(regionStr)) {
            tagsContainer.addView(createTagView(regionStr))
        }
        tagsContainer.visibility = if (tagsContainer.childCount == 0) View.GONE else View.VISIBLE
    }

    /**
     * The tag is inflated without attaching, so addView attaches it once. A layout whose root is
     * not a TextView yields null.
     */
    private fun createTagView(text: String?): View? {
        return LayoutInflater.from(this).inflate(R.layout.layout_album_detail_tag, tagsContainer, false).also {
            if (it is TextView) {
                it.text = text
                return it
            } else {
                return null
            }
        }
    }

    /**
     * Splits episodes into consecutive groups. The group grid shows one entry per group, and the
     * player receives the same grouping. The adapter cache is cleared first because group indexes
     * change.
     */
    private fun showEpisodeSets(episodes: List<Episode>?) {
        adaptersByIndex.clear()
        episodeSetContainer.visibility = if (episodes.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The group size is the first of these steps above one sixth of the episode count, or 200
        // when none is. Example: 45 episodes gives 7.5, so groups of 10 (10, 10, 10, 10, 5). 100
        // episodes gives about 16.7, so groups of 20. 2000 episodes gives groups of 200.
        val sizes = arrayOf(10, 15, 20, 30, 50, 100, 200)
        val size: Int = episodes?.size ?: 0
        val currentSize = sizes.firstOrNull { it > size / 6.0f } ?: 200
        val array = arrayListOf<MutableList<Episode>>()
        if (!episodes.isNullOrEmpty()) {
            for (i in episodes.indices) {
                // Indexes grow by one as i advances, so a missing group is always created at the
                // end of the list.
                val index = i / currentSize
                (array.getOrNull(index) ?: arrayListOf<Episode>().also { array.add(index, it) }).add(episodes[i])
            }
            // With no episodes the grid's adapter is not replaced; only the container is hidden.
            // The player still receives the empty grouping below.
            episodeSetGrid.adapter = StateRecyclerAdapter(array, EpisodeSetHolderFactory)
        }
        playerView.setEpisodesSet(array)
    }

    /**
     * Returns the cached adapter for a group or creates and caches one. A cached adapter keeps the
     * list it was first built with, and the episodes argument is then ignored.
     */
    private fun obtainEpisodeAdapter(episodes: List<Episode>, index: Int): StateRecyclerAdapter<Episode, ItemViewHolder<Episode>> {
        var adapter: StateRecyclerAdapter<Episode, ItemViewHolder<Episode>>? = adaptersByIndex.get(index)
        if (adapter == null) {
            adapter = StateRecyclerAdapter(episodes, EpisodeHolderFactory)
            adapter.setClickListener(object : StateRecyclerAdapter.ItemClickListener {
                override fun onClick(holder: RecyclerView.ViewHolder) {
                    // A click on an episode that is not playing starts it. A click on the playing
                    // one enters full screen instead.
                    if (!episodes[holder.adapterPosition].isPlaying) {
                        playerView.playItem(episodes[holder.adapterPosition])
                    } else {
                        toggleFullScreenMode()
                    }
                }
            })
            adaptersByIndex.put(index, adapter)
        }
        return adapter
    }

    /**
     * Debounces group selection. Each call cancels anything pending and waits 300 ms, then marks
     * the selected group's holder as checked, unchecks the rest, and shows that group's episodes.
     */
    private fun notifyChildSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            try {
                (0 until parent.childCount).forEach {
                    val childViewHolder: RecyclerView.ViewHolder = parent.getChildViewHolder(parent.getChildAt(it))
                    if (childViewHolder is EpisodeSetItemHolder) {
                        childViewHolder.updateChecked(childViewHolder == child)
                    }
                }
                // A missing group adapter or an out-of-range position throws here. The catch below
                // swallows it, and the episode grid is left as it was.
                val episodes = getEpisodeSetAdapter()!!.getItemsCopy()[position]
                val adapter = obtainEpisodeAdapter(episodes, position)
                // The adapter is only swapped when it differs, so reselecting the shown group does
                // not rebind the grid or lose its scroll position.
                if (getEpisodeAdapter() != adapter) {
                    episodeGrid.adapter = adapter
                }
            } catch (t: Throwable) {
            }
        }, 300)

    }

    /**
     * Variety episodes use one adapter for the whole list. An empty list hides the section but
     * leaves the previous adapter on the grid.
     */
    private fun showVarietyEpisode(episodes: List<Episode>?) {
        varietyContainer.visibility = if (!episodes.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (!episodes.isNullOrEmpty()) {
            varietyEpisodeGrid.adapter = StateRecyclerAdapter(episodes, VarietyHolderFactory).apply {
                setClickListener(object : StateRecyclerAdapter.ItemClickListener {
                    override fun onClick(holder: RecyclerView.ViewHolder) {
                        if (!episodes[holder.adapterPosition].isPlaying) {
                            playerView.playItem(episodes[holder.adapterPosition])
                        } else {
                            toggleFullScreenMode()
                        }
                    }
                })
            }
        }
    }

    /**
     * Reads the lateinit field, so it throws if called before the first showVideo.
     */
    override fun getCurrentVideo(): Album2? {
        return albumDetail
    }

    /**
     * Shows the album views again. The score becomes visible even if showVideo hid it, while the
     * spinners wait for their own data callbacks.
     */
    override fun showContentView() {
        playerView.visibility = View.VISIBLE
        albumName.visibility = View.VISIBLE
        albumScore.visibility = View.VISIBLE
        directorTitle.visibility = View.VISIBLE
        directorInfo.visibility = View.VISIBLE
        typeTitle.visibility = View.VISIBLE
        typeInfo.visibility = View.VISIBLE
        actorTitle.visibility = View.VISIBLE
        actorInfo.visibility = View.VISIBLE
        summaryTextView.visibility = View.VISIBLE
        fullScreenContainer.visibility = View.VISIBLE
        favoriteContainer.visibility = View.VISIBLE
        summaryContainer.visibility = View.VISIBLE
    }

    /**
     * Looks up the spinner row whose season equals the given one and selects it. A changed
     * selection goes through the spinner's listener, which reloads that season. No match leaves
     * the spinner alone. The adapter must already be set by showPlayRecords.
     */
    override fun showPlayRecord(seasonInfo: SeasonInfo) {
        val seasonSpinner = findViewById<AppCompatSpinner>(R.id.sp_season_list)
        val adapterItemCount = seasonSpinner.adapter.count
        val array = Array<ListSeasonInfoItem>(adapterItemCount) {
            val listSeasonInfoItem = findViewById<AppCompatSpinner>(R.id.sp_season_list).adapter.getItem(it) as ListSeasonInfoItem
            listSeasonInfoItem
        }
        var index = -1
        for (i in 0 until adapterItemCount) {
            if (array[i].seasonInfo == seasonInfo) {
                index = i
                break
            }
        }
        if (index >= 0) {
            findViewById<AppCompatSpinner>(R.id.sp_season_list).setSelection(index)
        }
    }

    override fun showTitle(text: String) {

    }

    /**
     * An empty list makes the grid INVISIBLE, keeping its height. The adapter is created once with
     * the channel type of the launch album and then refilled in place.
     */
    override fun showAlbums(albumList: List<Album>) {
        Glide.get(this).clearMemory()
        Logger.debug(albumList.joinToString(transform = AlbumTitleFormatter))
        if (albumList.isEmpty()) {
            suggestionGrid.visibility = View.INVISIBLE
        } else {
            suggestionGrid.visibility = View.VISIBLE
        }
        val currentAdapter = albumAdapter
        if (currentAdapter == null) {
            val recommendationRecyclerView = suggestionGrid
            albumAdapter = AlbumAdapter(albumList, 0, getAlbumFromIntent().getChannelType()).also { adapter ->
                adapter.setClickListener(object : StateRecyclerAdapter.ItemClickListener {
                    // Opening a suggestion reloads this same activity through the presenter rather
                    // than starting a new one.
                    override fun onClick(holder: RecyclerView.ViewHolder) {
                        presenter?.onAlbumClick(adapter.getItemsCopy()[holder.adapterPosition])
                    }
                })
                recommendationRecyclerView.adapter = adapter
            }
        } else {
            // Items are replaced in place and the first card selected, so the row starts from its
            // beginning for each album.
            currentAdapter.clearItems()
            currentAdapter.append(albumList)
            suggestionGrid.setSelectedPosition(0)
        }
    }

    /**
     * Used when the album can no longer be shown. The page body is hidden and the centered window
     * appears, and dismissing it finishes the activity.
     */
    override fun showAlbum(album: Album) {
        val findViewById = findViewById<TvScrollView>(R.id.tvsv_root)
        findViewById.visibility = View.GONE
        removedWindow.setAlbum(album)
        removedWindow.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * Stores the favorite state three ways: the text view's selected flag, the label, and
     * isFavorited, which the click handler reads.
     */
    override fun setVisible(isVisible: Boolean) {
        favoriteTextView.isSelected = isVisible
        updateFavoriteLabel(favoriteContainer.hasFocus())
        isFavorited = isVisible
    }

    /**
     * The label reads "unfavorite" only while the button has focus and is selected. Any unfocused
     * state shows "favorite".
     */
    private fun updateFavoriteLabel(hasFocus: Boolean) {
        if (hasFocus) {
            if (favoriteTextView.isSelected) {
                favoriteTextView.setText(R.string.unfavorite)
            } else {
                favoriteTextView.setText(R.string.favorite)
            }
        } else {
            favoriteTextView.setText(R.string.favorite)
        }
    }

    /**
     * Narrows the candidate views for directional focus search based on where focus is now. Up and
     * down moves jump between the action row, the spinners, the episode grids, the group grid and
     * suggestions in a fixed order. Left and right moves stay inside the current grid.
     */
    private fun bindFocusFilter() {
        findViewById<TvLinearLayout>(R.id.ll_content_container).setOnAddFocusableListener(object :
            TvLinearLayout.OnAddFocusableListener {
            override fun onAddFocusables(candidates: ArrayList<View>?, direction: Int, focusableMode: Int) {
                // A null candidate list is left alone, and the listener returns at once.
                val views = candidates ?: return
                val focus = findViewById<TvLinearLayout>(R.id.ll_content_container).findFocus()
                val focusArray: Array<out FocusableItemContainer?> = arrayOf<FocusableItemContainer>(
                    findViewById(R.id.sfv_player),
                    findViewById(R.id.fic_full_screen),
                    findViewById(R.id.fic_summary),
                    findViewById(R.id.fic_favorite),
                    findViewById(R.id.fic_trailer)
                )
                // From the player or an action button, moving down keeps only the spinners that
                // are shown. If none is shown, the candidates are not narrowed.
                val containsFocus = focusArray.contains(focus)
                if (containsFocus) {
                    if (direction == View.FOCUS_DOWN) {
                        val spinnerArray = arrayOf(
                            findViewById<AppCompatSpinner>(R.id.sp_season_list),
                            findViewById<AppCompatSpinner>(R.id.sp_audio_list),
                            findViewById<AppCompatSpinner>(R.id.sp_subtitle_list)
                        )
                        val visibleList = ArrayList<Spinner>().apply {
                            for (i in 0 until spinnerArray.size) {
                                val currentSpinner = spinnerArray[i]
                                if (currentSpinner.isShown) {
                                    add(currentSpinner)
                                }
                            }
                        }
                        views.removeAll { isRemove ->
                            if (visibleList.isNotEmpty()) {
                                !visibleList.contains(isRemove)
                            } else {
                                false
                            }
                        }
                    }
                } else {
                    val spinnerArray = arrayOf(
                        findViewById<AppCompatSpinner>(R.id.sp_season_list),
                        findViewById<AppCompatSpinner>(R.id.sp_audio_list),
                        findViewById<AppCompatSpinner>(R.id.sp_subtitle_list)
                    )
                    // From a spinner, moving down keeps only items inside the episode or variety
                    // grid when either is shown. Otherwise every candidate stays.
                    val containsSpinnerFocus = spinnerArray.contains(focus)
                    if (containsSpinnerFocus) {
                        if (direction == View.FOCUS_DOWN) {
                            views.removeAll { isRemove ->
                                if (findViewById<TvHorizontalGridView>(R.id.thgv_episode).isShown || findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode).isShown) {
                                    !FocusUtils.isDescendant(findViewById(R.id.thgv_episode), isRemove) && !FocusUtils.isDescendant(
                                        findViewById(
                                            R.id.thgv_variety_episode
                                        ), isRemove
                                    )
                                } else {
                                    false
                                }
                            }
                        }
                    } else {
                        val episodeNormalSet =
                            FocusUtils.isDescendant(findViewById<TvHorizontalGridView>(R.id.thgv_episode), focus)
                        val episodeVarietySet =
                            FocusUtils.isDescendant(findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode), focus)
                        // Inside an episode or variety grid, left and right stay within those two
                        // grids.
                        if (episodeNormalSet || episodeVarietySet) {
                            if (listOf(View.FOCUS_LEFT, View.FOCUS_RIGHT).contains(direction)) {
                                views.removeAll { isRemove ->
                                    !(FocusUtils.isDescendant(
                                        findViewById(R.id.thgv_episode),
                                        isRemove
                                    ) || FocusUtils.isDescendant(findViewById(R.id.thgv_variety_episode), isRemove))
                                }
                            } else if (direction == View.FOCUS_UP) {
                                // Moving up from an episode keeps the shown spinners plus both
                                // episode grids, but only when a spinner is shown.
                                val spinnerArray = arrayOf(
                                    findViewById<AppCompatSpinner>(R.id.sp_season_list),
                                    findViewById<AppCompatSpinner>(R.id.sp_audio_list),
                                    findViewById<AppCompatSpinner>(R.id.sp_subtitle_list)
                                )
                                val visibleList = ArrayList<Spinner>().apply {
                                    for (i in 0 until spinnerArray.size) {
                                        val currentSpinner = spinnerArray[i]
                                        if (currentSpinner.isShown) {
                                            add(currentSpinner)
                                        }
                                    }
                                }
                                views.removeAll { isRemove ->
                                    if (visibleList.isNotEmpty()) {
                                        !(visibleList.contains(isRemove)
                                                || FocusUtils.isDescendant(
                                            findViewById<TvHorizontalGridView>(R.id.thgv_episode),
                                            isRemove
                                        )
                                                || FocusUtils.isDescendant(
                                            findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode),
                                            isRemove
                                        )
                                                )
                                    } else {
                                        false
                                    }

                                }
                            } else if (direction == View.FOCUS_DOWN) {
                                // Moving down from an episode keeps the group grid and both
                                // episode grids, and only while the group grid is shown.
                                if (findViewById<TvHorizontalGridView>(R.id.thgv_episode_set).isShown) {
                                    views.removeAll { isRemove ->

                                        !(FocusUtils.isDescendant(
                                            findViewById<TvHorizontalGridView>(R.id.thgv_episode_set),
                                            isRemove
                                        ) || FocusUtils.isDescendant(
                                            findViewById<TvHorizontalGridView>(R.id.thgv_episode),
                                            isRemove
                                        )
                                                || FocusUtils.isDescendant(
                                            findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode),
                                            isRemove
                                        ))
                                    }
                                }
                            }
                        } else {
                            // Inside the group grid, left and right stay within the group grid.
                            val focusInEpisodeSet = FocusUtils.isDescendant(
                                findViewById<TvHorizontalGridView>(R.id.thgv_episode_set),
                                focus
                            )
                            if (focusInEpisodeSet) {
                                if (listOf(View.FOCUS_LEFT, View.FOCUS_RIGHT).contains(direction)) {
                                    views.removeAll { isRemove ->
                                        !(FocusUtils.isDescendant(
                                            findViewById<TvHorizontalGridView>(
                                                R.id.thgv_episode_set
                                            ),
                                            isRemove
                                        ))
                                    }
                                } else if (direction == View.FOCUS_UP) {
                                    // Moving up from the group grid keeps only the episode grid
                                    // and the group grid.
                                    views.removeAll { isRemove ->
                                        if (listOf(
                                                View.FOCUS_LEFT,
                                                View.FOCUS_RIGHT
                                            ).contains(direction)
                                        ) {
                                            true
                                        } else {
                                            !(FocusUtils.isDescendant(
                                                findViewById<TvHorizontalGridView>(
                                                    R.id.thgv_episode
                                                ),
                                                isRemove
                                            ) || FocusUtils.isDescendant(
                                                findViewById<TvHorizontalGridView>(
                                                    R.id.thgv_episode_set
                                                ),
                                                isRemove
                                            )
                                                    )
                                        }
                                    }
                                }
                            } else {
                                // From a suggestion, moving up while the group grid is shown keeps
                                // only candidates inside the group grid. Such a candidate is
                                // dropped only if it also lies in the variety grid.
                                val focusInSuggestionSet = FocusUtils.isDescendant(
                                    findViewById<TvHorizontalGridView>(R.id.thgv_suggestion),
                                    focus
                                )
                                if (focusInSuggestionSet) {
                                    if (direction == View.FOCUS_UP) {
                                        if (findViewById<TvHorizontalGridView>(R.id.thgv_episode_set).isShown) {
                                            views.removeAll { isRemove ->
                                                if (FocusUtils.isDescendant(
                                                        findViewById<TvHorizontalGridView>(
                                                            R.id.thgv_episode_set
                                                        ), isRemove
                                                    )
                                                ) {
                                                    FocusUtils.isDescendant(
                                                        findViewById<TvHorizontalGridView>(
                                                            R.id.thgv_variety_episode
                                                        ),
                                                        isRemove
                                                    )
                                                } else {
                                                    true
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        })
    }


}
