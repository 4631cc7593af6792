/*
 * Shows an album's detail page for key-driven TV navigation, without an embedded player: poster,
 * metadata, tags, a season picker, episode rows and suggestions, plus buttons that open the
 * player, the info page, trailers or the favourite action. initData wires the listeners and focus
 * rules, then asks the presenter to load the album from the "album" intent extra. The presenter
 * answers through the ColumnDetailView callbacks such as showVideo, showPlayRecords,
 * showPlayRecord and showAlbums. showVideo stores the album in mAlbumDetail, which the click
 * handlers and trailer callbacks read later, so those handlers assume showVideo has already run.
 * Episodes are split into groups in the episode set row, and selecting a group installs a cached
 * per-group adapter on the episode row.
 */
package com.callara.vod.ui.activity

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.callara.vod.withRequestOptions
import com.callara.vod.base.BaseActivity
import com.callara.vod.contract.AlbumPresenter
import com.callara.vod.contract.ColumnDetailView
import com.callara.vod.entity.ListSeasonInfoItem
import com.callara.vod.store.ScreenUtils
import com.callara.vod.store.FocusUtils
import com.callara.vod.presenter.AlbumDetailPresenter
import com.callara.vod.repository.AlbumRepository
import com.callara.vod.ui.adapter.AlbumAdapter
import com.callara.vod.ui.adapter.SettingsAdapter
import com.callara.vod.ui.holder.EpisodeItemHolder
import com.callara.vod.ui.holder.EpisodeSetItemHolder
import com.callara.vod.ui.holder.VarietyItemHolder
import com.callara.vod.ui.widget.AlbumRemovedWindow
import com.callara.vod.ui.widget.TrailerWindow
import com.callara.vod.view.MarqueeTextView
import com.callara.vod.view.SettableTextView
import com.callara.vod.view.TvHorizontalGridView
import com.callara.vod.view.TvLinearLayout
import com.callara.vod.view.TvScrollView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.ListItemState
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.AlbumHistory
import com.xyz.module.vod.album.SeasonInfo
import com.callara.vod.VodAppState
import com.xyz.base.utils.Logger

/**
 * Acts as the presenter's view through ColumnDetailView and as the trailer popup's host through
 * TrailerWindowTarget. Most views are looked up with findViewById on each use rather than kept in
 * fields.
 */
@Route(path = "/album/svc_detail_without_player")
class AlbumDetailWithoutPlayerActivity : BaseActivity<AlbumPresenter>(R.layout.activity_album_detail_without_player),
    ColumnDetailView, TrailerWindow.TrailerWindowTarget {

    /**
     * Created on first use, when the trailer button is clicked; it reads anchor, trailers and
     * startPlayTrailer back from this activity.
     */
    private val trailerWindow by lazy { TrailerWindow(this, this) }

    /**
     * Shown by showAlbum. Dismissing it closes the whole activity.
     */
    private val removedWindow: AlbumRemovedWindow by lazy {
        AlbumRemovedWindow(this).apply {
            setOnDismissListener {
                finish()
            }
        }
    }

    /**
     * Set only in showVideo. Click handlers, getCurrentVideo and the trailer members read it, and
     * any read before the first showVideo throws UninitializedPropertyAccessException.
     */
    private lateinit var mAlbumDetail: Album2

    /**
     * Episode row adapters cached by episode set position, so going back to a group reuses its
     * adapter. showVideo clears the cache because the positions refer to the previous album's
     * groups.
     */
    private val episodeAdapters = SparseArray<StateRecyclerAdapter<Album2.Episode, ItemViewHolder<Album2.Episode>>>()

    // Narrows the focus candidates so that key navigation moves between the rows of the page in order.
    private fun setupFocusFilter() {
        // The listener edits the candidate list in place, and whatever is left is what the focus
        // search can choose from. Each branch below returns early, so only the first area that
        // matches the focused view applies its rule.
        findViewById<TvLinearLayout>(R.id.ll_content_container)
            .setOnAddFocusableListener(object : TvLinearLayout.OnAddFocusableListener {
                override fun onAddFocusables(candidates: ArrayList<View>?, direction: Int, focusableMode: Int) {
                    // With no candidate list there is nothing to filter.
                    val views = candidates ?: return
                    // Plain containers are never focus targets themselves
                    val iterator = views.iterator()
                    val expansionList = arrayListOf<View>()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        // Spinners and FocusableItemContainer views stay because they are the
                        // page's real focus targets, even though they are ViewGroups.
                        if ((next is ViewGroup) &&
                            next !is FocusableItemContainer &&
                            next !is AppCompatSpinner
                        ) {
                            iterator.remove()
                            expansionList.add(next)
                        }
                    }

                    // Without a focused view inside the content container, only the container
                    // pruning above takes effect.
                    val isDirectionDown = direction == View.FOCUS_DOWN
                    val current = findViewById<TvLinearLayout>(R.id.ll_content_container).findFocus() ?: return

                    // The player surface and the button row form the top area of the page.
                    val topContainers = arrayOf<View>(
                        findViewById(R.id.sfv_player),
                        findViewById(R.id.fic_full_screen),
                        findViewById(R.id.fic_summary),
                        findViewById(R.id.fic_favorite),
                        findViewById(R.id.fic_trailer)

                    )
                    // From the top area, only a downward move is narrowed. Left, right and up keep
                    // every remaining candidate.
                    if (topContainers.contains(current)) {
                        if (isDirectionDown) {
                            // Only visible spinners count. If none is shown, the filter below
                            // removes nothing and any candidate stays reachable.
                            val spinners = listOf(
                                findViewById<AppCompatSpinner>(R.id.sp_season_list),
                                findViewById<AppCompatSpinner>(R.id.sp_audio_list),
                                findViewById<AppCompatSpinner>(R.id.sp_subtitle_list)
                            ).filterNotNull().filter { it.isShown }

                            val iterator1 = views.iterator()
                            val expansionList1 = arrayListOf<View>()
                            while (iterator1.hasNext()) {
                                val next = iterator1.next()
                                // For example, with only the season and audio spinners shown,
                                // pressing down from the full screen button leaves just those two
                                // spinners as candidates.
                                if (spinners.isNotEmpty() && !spinners.contains(next)) {
                                    iterator1.remove()
                                    expansionList1.add(next)
                                }
                            }
                        }
                        return
                    }
                    // Entries can be null when a spinner id is absent from the layout. contains
                    // still works, since the focused view is never null here.
                    val spinners = arrayOf<View?>(
                        findViewById(R.id.sp_season_list),
                        findViewById(R.id.sp_audio_list),
                        findViewById(R.id.sp_subtitle_list)
                    )
                    // From a spinner, only downward moves are narrowed: to the season list if it
                    // is shown, otherwise to the episode rows.
                    if (spinners.contains(current)) {
                        if (isDirectionDown) {
                            // When the season grid is visible it is the next row, so down goes
                            // only to its items.
                            val seasonList = findViewById<TvHorizontalGridView>(R.id.thgv_season_list)
                            if (seasonList.isShown) {
                                val iterator1 = views.iterator()
                                val expansionList1 = arrayListOf<View>()
                                while (iterator1.hasNext()) {
                                    val next = iterator1.next()
                                    if (!FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_season_list), next)) {
                                        iterator1.remove()
                                        expansionList1.add(next)
                                    }
                                }
                                return
                            }

                            // Without a season grid, down goes to the episode rows. If both
                            // episode rows are hidden, every candidate is kept.
                            val iterator1 = views.iterator()
                            val expansionList1 = arrayListOf<View>()
                            while (iterator1.hasNext()) {
                                val next = iterator1.next()
                                val isHidden = !findViewById<TvHorizontalGridView>(R.id.thgv_episode).isShown
                                        && !findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode).isShown
                                val isNotOverlap = !(FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_episode), next)
                                        || FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode), next))

                                // isHidden does not depend on next; it is worked out per candidate
                                // but gives the same value for the whole loop.
                                if (!isHidden && isNotOverlap) {
                                    iterator1.remove()
                                    expansionList1.add(next)
                                }
                            }
                            return
                        }
                        return
                    }
                    // Focus is inside the season grid: left and right stay in the grid, up returns
                    // to the spinners, down goes to the episode rows.
                    val seasonList = findViewById<TvHorizontalGridView>(R.id.thgv_season_list)
                    if (FocusUtils.isSameArea(seasonList, current)) {
                        val isLeftOrRight = direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT
                        if (isLeftOrRight) {
                            // Keeps horizontal moves inside the season grid, so the move cannot
                            // jump to another row at the grid's end.
                            val iterator1 = views.iterator()
                            val expansionList1 = arrayListOf<View>()
                            while (iterator1.hasNext()) {
                                val next = iterator1.next()
                                if (!FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_season_list), next)) {
                                    iterator1.remove()
                                    expansionList1.add(next)
                                }
                            }
                        } else if (direction == View.FOCUS_UP) {
                            // Visible spinners, as in the top-area branch.
                            val spinners = listOf(
                                findViewById<AppCompatSpinner>(R.id.sp_season_list),
                                findViewById<AppCompatSpinner>(R.id.sp_audio_list),
                                findViewById<AppCompatSpinner>(R.id.sp_subtitle_list)
                            ).filterNotNull().filter { it.isShown }

                            val iterator1 = views.iterator()
                            val expansionList1 = arrayListOf<View>()
                            while (iterator1.hasNext()) {
                                val next = iterator1.next()
                                // Keeps visible spinners and any view in either episode row. When
                                // no spinner is shown, nothing is removed.
                                if (spinners.isNotEmpty() && !spinners.contains(next) &&
                                    !FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_episode), next) &&
                                    !FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode), next)
                                ) {
                                    iterator1.remove()
                                    expansionList1.add(next)
                                }
                            }
                        } else if (isDirectionDown) {
                            // Same rule as pressing down from a spinner: only episode row items
                            // stay, unless both episode rows are hidden.
                            val iterator1 = views.iterator()
                            val expansionList1 = arrayListOf<View>()
                            while (iterator1.hasNext()) {
                                val next = iterator1.next()
                                val isHidden = !findViewById<TvHorizontalGridView>(R.id.thgv_episode).isShown
                                        && !findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode).isShown
                                val isNotOverlap = !(FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_episode), next)
                                        || FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode), next))

                                if (!isHidden && isNotOverlap) {
                                    iterator1.remove()
                                    expansionList1.add(next)
                                }
                            }
                        }
                        return
                    }

                    // The episode row and the variety row are handled as one area, since at most
                    // one of them is filled for a given album type in showVideo.
                    val episodeList = findViewById<TvHorizontalGridView>(R.id.thgv_episode)
                    val varietyList = findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode)
                    if (FocusUtils.isSameArea(episodeList, current) || FocusUtils.isSameArea(varietyList, current)) {
                        val isLeftOrRight = direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT
                        if (isLeftOrRight) {
                            // Left and right stay within the episode or variety row.
                            val iterator1 = views.iterator()
                            val expansionList1 = arrayListOf<View>()
                            while (iterator1.hasNext()) {
                                val next = iterator1.next()
                                if (!FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_episode), next) &&
                                    !FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode), next)
                                ) {
                                    iterator1.remove()
                                    expansionList1.add(next)
                                }
                            }
                        } else if (direction == View.FOCUS_UP) {
                            // Up goes to the season grid when it is shown, otherwise to the
                            // visible spinners.
                            if (findViewById<TvHorizontalGridView>(R.id.thgv_season_list).isShown) {
                                val iterator1 = views.iterator()
                                val expansionList1 = arrayListOf<View>()
                                while (iterator1.hasNext()) {
                                    val next = iterator1.next()
                                    if (!FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_season_list), next)) {
                                        iterator1.remove()
                                        expansionList1.add(next)
                                    }
                                }
                            } else {
                                // Fallback when the season grid is hidden; it uses the same rule
                                // as moving up from the season grid.
                                val spinners = listOf(
                                    findViewById<AppCompatSpinner>(R.id.sp_season_list),
                                    findViewById<AppCompatSpinner>(R.id.sp_audio_list),
                                    findViewById<AppCompatSpinner>(R.id.sp_subtitle_list)
                                ).filterNotNull().filter { it.isShown }

                                val iterator1 = views.iterator()
                                val expansionList1 = arrayListOf<View>()
                                while (iterator1.hasNext()) {
                                    val next = iterator1.next()
                                    if (spinners.isNotEmpty() && !spinners.contains(next) &&
                                        !FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_episode), next) &&
                                        !FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode), next)
                                    ) {
                                        iterator1.remove()
                                        expansionList1.add(next)
                                    }
                                }
                            }
                        } else if (isDirectionDown) {
                            // Down from an episode row is narrowed only while the episode set row
                            // is visible; then it keeps that row and both episode rows.
                            if (findViewById<TvHorizontalGridView>(R.id.thgv_episode_set).isShown) {
                                val iterator1 = views.iterator()
                                val expansionList1 = arrayListOf<View>()
                                while (iterator1.hasNext()) {
                                    val next = iterator1.next()
                                    if (!FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_episode_set), next) &&
                                        !FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_episode), next) &&
                                        !FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode), next)
                                    ) {
                                        iterator1.remove()
                                        expansionList1.add(next)
                                    }
                                }
                            }
                        }
                        return
                    }

                    // Focus is on an episode set item: left and right stay in the set row, up goes
                    // to the episode row or the set row itself. Down is not narrowed.
                    val episodeSetList = findViewById<TvHorizontalGridView>(R.id.thgv_episode_set)
                    if (FocusUtils.isSameArea(episodeSetList, current)) {
                        val isLeftOrRight = direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT
                        if (isLeftOrRight) {
                            val iterator1 = views.iterator()
                            val expansionList1 = arrayListOf<View>()
                            while (iterator1.hasNext()) {
                                val next = iterator1.next()
                                if (!FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_episode_set), next)
                                ) {
                                    iterator1.remove()
                                    expansionList1.add(next)
                                }
                            }
                        } else if (direction == View.FOCUS_UP) {
                            // isLeftOrRight is always false in this branch, so the test reduces to
                            // removing views outside both the episode row and the episode set row.
                            val iterator1 = views.iterator()
                            val expansionList1 = arrayListOf<View>()
                            while (iterator1.hasNext()) {
                                val next = iterator1.next()
                                if (isLeftOrRight
                                    || !FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_episode), next) &&
                                    !FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_episode_set), next)
                                ) {
                                    iterator1.remove()
                                    expansionList1.add(next)
                                }
                            }
                        }
                        return
                    }

                    // From the suggestion row only up is narrowed. When the episode set row is
                    // shown it becomes the only target, and variety items are excluded explicitly.
                    val suggestionList = findViewById<TvHorizontalGridView>(R.id.thgv_suggestion)
                    if (FocusUtils.isSameArea(suggestionList, current)) {
                        if (direction == View.FOCUS_UP) {
                            if (findViewById<TvHorizontalGridView>(R.id.thgv_episode_set).isShown) {
                                val iterator1 = views.iterator()
                                val expansionList1 = arrayListOf<View>()
                                while (iterator1.hasNext()) {
                                    val next = iterator1.next()
                                    // A candidate stays only if it is in the episode set area and
                                    // not in the variety area.
                                    if ((!FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_episode_set), next) ||
                                                FocusUtils.isSameArea(findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode), next))
                                    ) {
                                        iterator1.remove()
                                        expansionList1.add(next)
                                    }
                                }
                            }
                        }
                        return
                    }
                }
            })
    }

    /** Runs block and gives null where it throws. */
    private inline fun <T> ignoreError(block: () -> T): T? = try { block() } catch (t: Throwable) { null }

    /**
     * Gives the adapter the episode row currently shows, or null when it has none. The selection
     * listener compares it with the adapter it is about to install.
     */
    private fun findEpisodeAdapter(): StateRecyclerAdapter<Album2.Episode, ItemViewHolder<Album2.Episode>>? {
        return ignoreError {
            // Generic arguments are unchecked at runtime, so this cast verifies only StateRecyclerAdapter.
            // A null adapter makes the cast throw.
            findViewById<TvHorizontalGridView>(R.id.thgv_episode).adapter as StateRecyclerAdapter<Album2.Episode, ItemViewHolder<Album2.Episode>>
        }
    }

    /**
     * Returns null until bindEpisodeSets has installed an adapter, because casting a null adapter
     * throws and ignoreError turns that into null.
     */
    private fun findEpisodeSetAdapter(): StateRecyclerAdapter<List<Album2.Episode>, ItemViewHolder<List<Album2.Episode>>>? {
        return ignoreError {
            findViewById<TvHorizontalGridView>(R.id.thgv_episode_set).adapter as StateRecyclerAdapter<List<Album2.Episode>, ItemViewHolder<List<Album2.Episode>>>
        }
    }

    /**
     * Called back with the result of the favourite action. true shows the "added" success toast,
     * and false shows the failure toast.
     */
    @SuppressLint("CheckResult")
    override fun setFavoriteState(isFavorite: Boolean) {
        if (isFavorite) {
            ToastHelper.showSuccess(this, R.string.added_to_favorite, Toast.LENGTH_SHORT).show()
        } else {
            ToastHelper.showFailure(this, R.string.add_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fills the season picker. VodAppState.isFoldingSeasonList chooses between the spinner and the
     * horizontal season grid; an empty list hides whichever of the two is in use.
     */
    override fun showPlayRecords(seasons: List<SeasonInfo>) {
        if (seasons.isNotEmpty()) {
            // Folded mode wraps each SeasonInfo in a ListSeasonInfoItem so the spinner's
            // SettingsAdapter can show it. onItemSelected reads it back through seasonInfo.
            if (VodAppState.isFoldingSeasonList) {
                val seasonListSpinner = findViewById<AppCompatSpinner>(R.id.sp_season_list)
                seasonListSpinner.visibility = View.VISIBLE
                seasonListSpinner.adapter =
                    SettingsAdapter(ArrayList<ListSeasonInfoItem>(seasons.size).apply {
                        seasons.forEach { add(ListSeasonInfoItem(it)) }
                    })
            } else {
                // Expanded mode uses SeasonHolder items. showPlayRecord later marks the current
                // season through the adapter's "selected" state.
                val seasonContainer = findViewById<LinearLayout>(R.id.ll_season_container)
                seasonContainer.findViewById<TvHorizontalGridView>(R.id.thgv_season_list)
                    .setItemSpacing(seasonContainer.resources.getDimensionPixelSize(R.dimen.px2))
                seasonContainer.findViewById<TvHorizontalGridView>(R.id.thgv_season_list)
                    .adapter = StateRecyclerAdapter(
                    seasons,
                    { parent, _ -> SeasonHolder(parent) }
                )
                seasonContainer.visibility = View.VISIBLE
            }
        } else {
            // Only the control that matches the current mode is hidden; the other is left as it
            // is.
            if (VodAppState.isFoldingSeasonList) {
                findViewById<AppCompatSpinner>(R.id.sp_season_list).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_season_container).visibility = View.GONE
            }
        }
    }

    /**
     * Uses the loading flag only to show or hide the suggestion container. initData starts it
     * hidden.
     */
    override fun setLoading(isLoading: Boolean) {
        findViewById<LinearLayout>(R.id.ll_suggestion_container).visibility =
            if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Enabling or disabling does not change visibility; setActionEnabled and setVisible handle
     * that.
     */
    override fun setFavorite(isEnabled: Boolean) {
        findViewById<FocusableItemContainer>(R.id.fic_favorite).isEnabled = isEnabled
    }

    /**
     * Hides the album info while keeping its space (INVISIBLE), but removes the favourite button
     * and season spinner from the layout (GONE). showContentView restores all of these except
     * those two.
     */
    override fun showEmptyView() {
        findViewById<AppCompatImageView>(R.id.iv_poster).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.tv_album_name).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.tv_album_score).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.tv_director_title).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.tv_director_info).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.tv_type_title).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.tv_type_info).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.tv_actor_title).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.tv_actor_info).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.tv_summary).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.hsv_btn_container).visibility = View.INVISIBLE
        findViewById<FocusableItemContainer>(R.id.fic_favorite).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_tags).visibility = View.INVISIBLE
        findViewById<AppCompatSpinner>(R.id.sp_season_list).visibility = View.GONE
    }

    /**
     * Only moves focus to the full screen button; no message is shown here.
     */
    override fun showNoNetwork() {
        findViewById<FocusableItemContainer>(R.id.fic_full_screen).requestFocus()
    }

    /**
     * Safe calls leave the label unchanged if either view is missing from the layout.
     */
    override fun showTitle(text: String) {
        findViewById<FocusableItemContainer>(R.id.fic_full_screen)
            ?.findViewById<SettableTextView>(R.id.tv_play_text)?.text = text
    }

    /**
     * Clears both "last watched" labels that checkHistorySource fills.
     */
    override fun hideLoading() {
        findViewById<LinearLayout>(R.id.ll_episode_set_container)
            ?.findViewById<AppCompatTextView>(R.id.tv_last_episode_watched)?.text = ""
        findViewById<LinearLayout>(R.id.ll_variety_container)
            ?.findViewById<AppCompatTextView>(R.id.tv_last_variety_episode_watched)?.text = ""
    }

    /**
     * Result of the removal path of the favourite action: true shows the "removed" success toast,
     * and false shows the failure toast.
     */
    override fun setPlaying(isFavorite: Boolean) {
        if (isFavorite) {
            ToastHelper.showSuccess(this, R.string.remove_from_favorite, Toast.LENGTH_SHORT).show()
        } else {
            ToastHelper.showFailure(this, R.string.unfavorite_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows or removes the favourite button. setVisible makes it visible again regardless of this
     * flag.
     */
    override fun setActionEnabled(isVisible: Boolean) {
        findViewById<FocusableItemContainer>(R.id.fic_favorite).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Main binding step, called by the presenter with the loaded album. It fills the text fields,
     * starts the image loads, rebuilds the tag and episode rows, and scrolls back to the top.
     */
    override fun showVideo(albumDetail: Album2) {
        mAlbumDetail = albumDetail
        // Cached episode adapters belong to the previous album's groups, so they are dropped
        // before the new groups are built.
        episodeAdapters.clear()
        findViewById<AppCompatTextView>(R.id.tv_album_name).text = albumDetail.name
        val score = albumDetail.score
        // The score is shown only if it parses as a number. "8.5" is shown, while "" or "N/A"
        // hides the score view. showContentView makes it visible again.
        if (score.isNotEmpty() && score.toDoubleOrNull() != null) {
            findViewById<AppCompatTextView>(R.id.tv_album_score).text = score
        } else {
            findViewById<AppCompatTextView>(R.id.tv_album_score).visibility = View.GONE
        }
        findViewById<AppCompatTextView>(R.id.tv_director_info).text = albumDetail.directors
        findViewById<AppCompatTextView>(R.id.tv_actor_info).text = albumDetail.actors
        findViewById<AppCompatTextView>(R.id.tv_type_info).text = albumDetail.labels
        findViewById<AppCompatTextView>(R.id.tv_summary).text = albumDetail.description

        // The trailer button appears only when there is at least one trailer for TrailerWindow to
        // list.
        findViewById<FocusableItemContainer>(R.id.fic_trailer).visibility =
            if (albumDetail.trailers.isEmpty()) View.GONE else View.VISIBLE

        // Clears Glide's in-memory cache before the new poster and background load.
        Glide.get(this).clearMemory()

        // Loaded into a SimpleTarget bound to this activity, so the poster is set directly on the
        // image view once it is ready; the cross-fade option is passed to that target.
        Glide.with(this)
            .load(albumDetail.poster)
            .transition(DrawableTransitionOptions.withCrossFade())
            .withRequestOptions {
                it.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            }
            .into(object : SimpleTarget<Drawable>() {

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    findViewById<AppCompatImageView>(R.id.iv_poster).setImageDrawable(resource)
                }
            })

        // The background uses the application context and is decoded as RGB_565, not kept in the
        // memory cache, and limited to a square of a third of the screen width. A 1920 px wide
        // screen gives a 640 x 640 target.
        Glide.with(applicationContext)
            .load(albumDetail.backgroundImage)
            .withRequestOptions {
                it.format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(true)
                    .override(ScreenUtils.getScreenWidth(this@AlbumDetailWithoutPlayerActivity) / 3, ScreenUtils.getScreenWidth(this@AlbumDetailWithoutPlayerActivity) / 3)
            }
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // Both outcomes go through applyWindowBackground. A failed load fades back to
                    // the first background layer instead of leaving the old album's image.
                    applyWindowBackground(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    applyWindowBackground(null)
                }
            })

        // Tags are rebuilt from scratch for each album.
        bindTags(albumDetail)

        // Only series albums get episode rows. The type decides whether episodes go to the grouped
        // episode set row or the variety row; the other row is cleared with an empty list.
        if (albumDetail.isSeries) {
            when (albumDetail.type) {
                // Type 1 series show no episode rows at all.
                1 -> {
                    bindEpisodeSets(emptyList())
                    bindVarietyEpisodes(emptyList())
                }
                2 -> {
                    bindEpisodeSets(albumDetail.episodes)
                    bindVarietyEpisodes(emptyList())
                }
                // Type 6 uses the two-row variety grid set up in initData.
                6 -> {
                    bindEpisodeSets(emptyList())
                    bindVarietyEpisodes(albumDetail.episodes)
                }
                // Types 8 and 9, like type 2 and any type not listed, use the grouped episode set
                // row.
                8, 9 -> {
                    bindEpisodeSets(albumDetail.episodes)
                    bindVarietyEpisodes(emptyList())
                }
                else -> {
                    bindEpisodeSets(albumDetail.episodes)
                    bindVarietyEpisodes(emptyList())
                }
            }
        } else {
            bindEpisodeSets(emptyList())
            bindVarietyEpisodes(emptyList())
        }
        // Resets the page scroll so a newly loaded album starts at the top.
        findViewById<TvScrollView>(R.id.tvsv_root).scrollTo(0, 0)
    }

    // Cross-fades the window background; without a new drawable it fades back to the first layer.
    private fun applyWindowBackground(drawable: Drawable?) {
        // The new drawable fades in over the top layer of the current background, so repeated
        // calls chain smoothly.
        val targetWindow = window
        val decorView = targetWindow.decorView
        val previousBackground = decorView.background
        // When an earlier call already installed a TransitionDrawable, its last layer is what the
        // screen shows now.
        val fromDrawable = if (previousBackground is TransitionDrawable) {
            previousBackground.getDrawable(previousBackground.numberOfLayers - 1)
        } else {
            previousBackground
        }

        // With no new drawable, the target is layer 0 of the existing transition, which is the
        // background from before the first fade. If the background is not a transition there is
        // nothing to fade back to, and the method returns unchanged.
        val toDrawable = when {
            drawable != null -> drawable
            previousBackground is TransitionDrawable && previousBackground.numberOfLayers > 0 ->
                previousBackground.getDrawable(0)
            else -> return
        }

        // A two-layer TransitionDrawable with cross-fade enabled blends from the current image to
        // the new one over 300 ms, and then replaces the window background.
        val transitionDrawable = TransitionDrawable(arrayOf(fromDrawable, toDrawable))
        transitionDrawable.isCrossFadeEnabled = true
        transitionDrawable.startTransition(300)
        decorView.background = transitionDrawable
    }

    // Splits the episodes into groups shown in the episode set row.
    private fun bindEpisodeSets(episodes: List<Album2.Episode>?) {
        // The container is hidden for null or empty input. In that case the grid keeps whatever
        // adapter it had before.
        findViewById<LinearLayout>(R.id.ll_episode_set_container).visibility =
            if (episodes.isNullOrEmpty()) View.GONE else View.VISIBLE

        val size = episodes?.size ?: 0
        // Group size is the first of 10, 50, 100 or 200 that exceeds a sixth of the episode count.
        // 45 episodes give 7.5, so groups of 10 (10, 10, 10, 10, 5). 300 give 50, so groups of
        // 100. Above 1200 the fallback of 200 applies.
        val columnCount = arrayOf(10, 50, 100, 200).firstOrNull { size / 6f < it } ?: 200
        val episodeSets = arrayListOf<MutableList<Album2.Episode>>()
        if (!episodes.isNullOrEmpty()) {
            for (i in episodes.indices) {
                // Episodes fill groups in order. When the index reaches a new group, getOrNull
                // returns null and the next list is appended at exactly that position.
                val row = i / columnCount
                val episodeSet = episodeSets.getOrNull(row)
                    ?: arrayListOf<Album2.Episode>().also {
                        episodeSets.add(row, it)
                    }
                episodeSet.add(episodes[i])
            }

            // Selecting an item in this grid triggers the listener set in initData, which fills
            // the episode row with that group.
            findViewById<TvHorizontalGridView>(R.id.thgv_episode_set).adapter =
                StateRecyclerAdapter(
                    episodeSets,
                    { parent, _ ->
                        EpisodeSetItemHolder(parent)
                    }
                )
        }
    }

    /**
     * The variety row lists all episodes at once, without grouping, in the two-row grid.
     */
    private fun bindVarietyEpisodes(episodes: List<Album2.Episode>?) {
        findViewById<LinearLayout>(R.id.ll_variety_container).visibility =
            if (episodes.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!episodes.isNullOrEmpty()) {
            findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode).adapter =
                StateRecyclerAdapter(episodes, { parent, _ -> VarietyItemHolder(parent) })
                    .apply {
                        setClickListener(object : StateRecyclerAdapter.ItemClickListener {
                            override fun onClick(holder: RecyclerView.ViewHolder) {
                                // The clicked row position is mapped back to the index in the
                                // album's full episode list, which AlbumPlayerActivity.launch
                                // receives. indexOf finds the first equal episode.
                                AlbumPlayerActivity.launch(mAlbumDetail, mAlbumDetail.episodes.indexOf(episodes[holder.adapterPosition]))
                            }
                        })
                    }
        }
    }

    /**
     * Builds one tag per non-empty field, in the order area, duration, language.
     */
    private fun bindTags(albumDetail: Album2) {
        findViewById<LinearLayout>(R.id.ll_tags).removeAllViews()

        albumDetail.area?.takeIf { !TextUtils.isEmpty(it) }?.let {
            findViewById<LinearLayout>(R.id.ll_tags).addView(createTagView(it))
        }

        albumDetail.duration?.takeIf { !TextUtils.isEmpty(it) }?.let {
            // Duration gets a "min" suffix, so "95" becomes "95min".
            findViewById<LinearLayout>(R.id.ll_tags).addView(createTagView(String.format("%smin", it)))
        }

        albumDetail.language?.takeIf { !TextUtils.isEmpty(it) }?.let {
            findViewById<LinearLayout>(R.id.ll_tags).addView(createTagView(it))
        }

        // With no non-empty fields, the tag row is removed from the layout.
        findViewById<LinearLayout>(R.id.ll_tags).visibility =
            if (findViewById<LinearLayout>(R.id.ll_tags).childCount == 0) View.GONE else View.VISIBLE
    }

    /**
     * Inflated without attaching, so the caller adds it. Returns null if the tag layout's root is
     * not a TextView.
     */
    private fun createTagView(text: String): View? {
        val tagView = LayoutInflater.from(this).inflate(R.layout.layout_album_detail_tag, findViewById<LinearLayout>(R.id.ll_tags), false)
        return if (tagView is TextView) {
            tagView.apply {
                this.text = text
            }
        } else {
            null
        }
    }

    /**
     * Exposes the album stored by showVideo to the presenter.
     */
    override fun getCurrentVideo(): Album2 {
        return mAlbumDetail
    }

    /**
     * Fills the "last watched" label of the row that matches the history type: type 6 uses the
     * variety row, and every other type uses the episode set row.
     */
    @SuppressLint("SetTextI18n")
    override fun checkHistorySource(history: AlbumHistory, albumSource: Album2.Episode) {
        // The label reads the last_watched string, a space and the episode's short name.
        when (history.type) {
            2 -> findViewById<LinearLayout>(R.id.ll_episode_set_container)
                ?.findViewById<AppCompatTextView>(R.id.tv_last_episode_watched)?.text =
                getString(R.string.last_watched) + " " + albumSource.shortName
            6 -> findViewById<LinearLayout>(R.id.ll_variety_container)
                ?.findViewById<AppCompatTextView>(R.id.tv_last_variety_episode_watched)?.text =
                getString(R.string.last_watched) + " " + albumSource.shortName
            else -> findViewById<LinearLayout>(R.id.ll_episode_set_container)
                ?.findViewById<AppCompatTextView>(R.id.tv_last_episode_watched)?.text =
                getString(R.string.last_watched) + " " + albumSource.shortName
        }
    }

    /**
     * Mirrors the favourite state passed to setVisible and decides which presenter call the
     * favourite button makes.
     */
    private var favorite = false

    /**
     * Runs once at creation. It hides the episode and suggestion rows until data arrives, wires
     * all listeners, tunes the grids, and only then asks the presenter to load the album.
     */
    @SuppressLint("RestrictedApi")
    override fun initData(bundle: Bundle?) {
        // These rows stay hidden until showVideo or setLoading decides to show them.
        findViewById<LinearLayout>(R.id.ll_episode_set_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_variety_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_suggestion_container).visibility = View.GONE

        findViewById<FocusableItemContainer>(R.id.fic_full_screen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AlbumPlayerActivity.launch(mAlbumDetail)
            }
        })

        findViewById<FocusableItemContainer>(R.id.fic_summary).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AlbumDetailInfoActivity.start(applicationContext, mAlbumDetail)
            }
        })

        // When already marked favourite the click goes to presenter.onReload, otherwise to
        // presenter.onRefreshClick. The result comes back through setFavoriteState or setPlaying
        // and setVisible.
        findViewById<FocusableItemContainer>(R.id.fic_favorite).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (favorite) {
                    presenter.onReload()
                } else {
                    presenter.onRefreshClick()
                }
            }
        })

        findViewById<AppCompatSpinner>(R.id.sp_season_list)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            // Shows the folder icon only on the selected item's view and hides it on the other
            // spinner children, then passes the chosen season to the presenter.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val ivIconInTv = view?.findViewById<AppCompatImageView>(R.id.iv_icon)
                ivIconInTv?.setImageResource(R.drawable.ic_folder)
                val spinner = parent
                // Compares the icon views themselves, so only the child whose icon is the one
                // found in the selected view keeps it visible.
                for (i in 0 until spinner.childCount) {
                    val ivIcon = spinner.getChildAt(i).findViewById<AppCompatImageView>(R.id.iv_icon)
                    ivIcon.visibility = if (ivIconInTv == ivIcon) View.VISIBLE else View.GONE
                }
                // The cast expects the SettingsAdapter of ListSeasonInfoItem that showPlayRecords
                // installs in folded mode.
                presenter.onPlayRecordLoaded((parent.adapter as SettingsAdapter<ListSeasonInfoItem>).getItem(position).seasonInfo)

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // On any focus change, gaining or losing, every spinner child's selected flag is cleared.
        findViewById<AppCompatSpinner>(R.id.sp_season_list).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                for (i in 0 until findViewById<AppCompatSpinner>(R.id.sp_season_list).childCount) {
                    val child = findViewById<AppCompatSpinner>(R.id.sp_season_list).getChildAt(i)
                    child.isSelected = false
                }
            }

        })

        // Changes the rect the scroll view uses to work out how far to scroll for a newly focused
        // view, so whole page sections come into view rather than only the focused item.
        findViewById<TvScrollView>(R.id.tvsv_root).setOnComputeScrollDeltaToGetChildRectOnScreenListener(object : TvScrollView.OnComputeScrollDeltaListener {
            override fun onComputeScrollDelta(rect: Rect, focused: View?) {
                var parent = focused?.parent
                // Walks up from the focused view. The first ancestor that is one of the known
                // sections decides the change; if none matches, the rect is left as it is.
                while (parent != null) {
                    when (parent) {
                        findViewById<ConstraintLayout>(R.id.ll_album_info_container),
                        findViewById<LinearLayout>(R.id.ll_episode_set_container),
                        findViewById<LinearLayout>(R.id.ll_variety_container) -> {
                            // For the info, episode set and variety sections the rect is stretched
                            // to the top of the content, which pulls the scroll toward the top.
                            rect.top = 0
                            break
                        }
                        findViewById<LinearLayout>(R.id.ll_suggestion_container) -> {
                            // For the suggestion row the rect bottom is pushed to a large value,
                            // which pushes the scroll toward the end of the content.
                            rect.bottom = 9999
                            break
                        }
                    }
                    parent = parent.parent
                }
            }

        })
        // The episode and variety grids share the px2 spacing. The episode row scrolls item by
        // item, the episode set row keeps its focus aligned, and the variety grid lays out two
        // rows.
        val itemSpacing = resources.getDimensionPixelSize(R.dimen.px2)
        findViewById<TvHorizontalGridView>(R.id.thgv_episode)
            .also { it.setItemSpacing(itemSpacing) }
            .also { it.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM) }

        findViewById<TvHorizontalGridView>(R.id.thgv_episode_set)
            .also { it.setItemSpacing(itemSpacing) }
            .also { it.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ALIGNED) }

        findViewById<TvHorizontalGridView>(R.id.thgv_variety_episode)
            .also { it.setItemSpacing(itemSpacing) }
            .also { it.setNumRows(2) }

        findViewById<TvHorizontalGridView>(R.id.thgv_suggestion)
            .also { it.setItemSpacing(resources.getDimensionPixelSize(R.dimen.px30)) }

        // Selecting a group in the episode set row highlights it and shows that group's episodes
        // in the episode row. ignoreError drops any failure, such as a missing adapter, so
        // selection never crashes.
        findViewById<TvHorizontalGridView>(R.id.thgv_episode_set)
            .setOnChildViewHolderSelectedListener(
                object : OnChildViewHolderSelectedListener() {
                    override fun onChildViewHolderSelected(parent: RecyclerView?, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                        ignoreError {
                            // Updates every visible group holder, so only the one that is now
                            // selected shows the selected state.
                            for (i in 0 until parent!!.childCount) {
                                val holder = parent.getChildViewHolder(parent.getChildAt(i))
                                (holder as? EpisodeSetItemHolder)?.setSelectedState(child == holder)
                            }

                            // The group list comes from the adapter that bindEpisodeSets
                            // installed. position indexes into it.
                            val adapter = findEpisodeSetAdapter()!!
                            val sourceList = adapter.getItemsCopy()[position]
                            // Reuses the cached adapter for this group; otherwise it builds one
                            // and caches it under the same position.
                            val recyclerAdapter =
                                episodeAdapters.get(position)
                                    ?: StateRecyclerAdapter<Album2.Episode, ItemViewHolder<Album2.Episode>>(
                                        sourceList,
                                        { parent, _ -> EpisodeItemHolder(parent) })
                                        .apply {
                                            setClickListener(object : StateRecyclerAdapter.ItemClickListener {
                                                override fun onClick(holder: RecyclerView.ViewHolder) {
                                                    // The position inside the group is mapped back to
                                                    // the index in the full episode list, as in the
                                                    // variety row.
                                                    AlbumPlayerActivity.launch(mAlbumDetail, mAlbumDetail.episodes.indexOf(sourceList[holder.adapterPosition]))
                                                }
                                            })
                                            episodeAdapters.put(position, this)
                                        }

                            // Replaces the adapter only when it changed, so selecting the same
                            // group again does not rebind the row.
                            if (findEpisodeAdapter() != recyclerAdapter) {
                                findViewById<TvHorizontalGridView>(R.id.thgv_episode).adapter = recyclerAdapter
                            }
                        }
                    }
                }
            )

        // Focus switches the label's activated look and text. updateFavoriteText shows the
        // unfavorite label only while the button is focused and marked selected.
        findViewById<FocusableItemContainer>(R.id.fic_favorite).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                findViewById<SettableTextView>(R.id.tv_favorite_text).isActivated = hasFocus
                updateFavoriteText(hasFocus)
            }
        })

        // Initial focus goes to the full screen button, the first of the top-area targets.
        findViewById<FocusableItemContainer>(R.id.fic_full_screen).requestFocus()

        // Installed after the listeners above; it only acts later, during focus searches.
        setupFocusFilter()
        findViewById<FocusableItemContainer>(R.id.fic_trailer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                trailerWindow.show()
            }
        })

        // Channel type 1 shrinks the suggestion row to three quarters of its layout height, so 400
        // px becomes 300 px.
        findViewById<TvHorizontalGridView>(R.id.thgv_suggestion).also {
            val params = it.layoutParams
            if (getAlbumExtra().getChannelType() == 1) {
                params.height = (params.height * 0.75).toInt()
            }
            it.layoutParams = params
        }

        // Animates size changes in the info block, for example when the score view or tags come
        // and go.
        findViewById<ConstraintLayout>(R.id.ll_album_info_container).layoutTransition = LayoutTransition()
            .apply {
                enableTransitionType(LayoutTransition.CHANGING)
                setInterpolator(LayoutTransition.CHANGING, DecelerateInterpolator())
            }

        // Starts loading last, so every callback the presenter triggers finds its listeners in
        // place.
        presenter.onAlbumClick(getAlbumExtra())
    }

    /**
     * Reads the album passed at launch under "album". A missing extra makes the cast throw.
     */
    private fun getAlbumExtra(): Album {
        return intent.getSerializableExtra("album") as Album
    }

    /**
     * The selected flag on the label, set by setVisible, marks the favourite state. The unfavorite
     * text appears only while the button is focused; otherwise it reads favorite.
     */
    private fun updateFavoriteText(hasFocus: Boolean) {
        if (hasFocus) {
            if (findViewById<SettableTextView>(R.id.tv_favorite_text).isSelected) {
                findViewById<SettableTextView>(R.id.tv_favorite_text).setText(R.string.unfavorite)
            } else {
                findViewById<SettableTextView>(R.id.tv_favorite_text).setText(R.string.favorite)
            }
        } else {
            findViewById<SettableTextView>(R.id.tv_favorite_text).setText(R.string.favorite)
        }
    }

    /**
     * Gives the presenter this activity both as context and as its view, with a repository built
     * on the same context.
     */
    override fun createPresenter(): AlbumPresenter {
        return AlbumDetailPresenter(this, this, AlbumRepository(this))
    }

    /**
     * Marks the given season as current in whichever season control the mode uses.
     */
    override fun showPlayRecord(seasonInfo: SeasonInfo) {
        Logger.info("Select season >>> " + seasonInfo.columnId + "-" + seasonInfo.albumId + "-" + seasonInfo.seasonNum)
        // Folded mode: the spinner item is found by SeasonInfo equality. When the position
        // changes, onItemSelected runs and passes the season to presenter.onPlayRecordLoaded.
        if (VodAppState.isFoldingSeasonList) {
            val spinner = findViewById<AppCompatSpinner>(R.id.sp_season_list)
            // Copies the spinner's items into an array, so the index found below matches spinner
            // positions.
            val items = Array<ListSeasonInfoItem>((findViewById<AppCompatSpinner>(R.id.sp_season_list).adapter).count) {
                spinner.adapter.getItem(it) as ListSeasonInfoItem
            }

            var index = -1

            // index stays -1 when no item matches, and then the selection is left unchanged.
            for (i in items.indices) {
                if (items[i].seasonInfo == seasonInfo) {
                    index = i
                    break
                }
            }
            if (index >= 0) {
                spinner.setSelection(index)
            }
        } else {
            // Expanded mode: the grid item is matched by seasonNum only and highlighted through
            // the adapter's "selected" state, which SeasonHolder.applyState reads.
            val seasonListView = findViewById<LinearLayout>(R.id.ll_season_container)
                .findViewById<TvHorizontalGridView>(R.id.thgv_season_list)
            val adapter = seasonListView.adapter
            ignoreError {
                val stateAdapter = adapter as StateRecyclerAdapter<SeasonInfo, ItemViewHolder<SeasonInfo>>

                // Clears every item first, so at most one season stays highlighted.
                stateAdapter.setStateForAllFromPairs("selected" to false)

                var index = -1
                for (i in stateAdapter.getItemsCopy().indices) {
                    val src = stateAdapter.getItemsCopy()[i]
                    // getItemsCopy is called on each pass. A matching seasonNum stops at the first
                    // hit.
                    if (src.seasonNum == seasonInfo.seasonNum) {
                        index = i
                        break
                    }
                }

                if (index >= 0) {
                    stateAdapter.setStateFromPairs(index, "selected" to true)
                }
            }
        }
    }

    /**
     * Another album opened while this activity is reused: the page scrolls up, then the presenter
     * loads the album from the new intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Moves toward the top before the new content arrives; showVideo later scrolls fully to
        // the top.
        findViewById<TvScrollView>(R.id.tvsv_root).arrowScroll(View.FOCUS_UP)
        presenter.onAlbumClick(intent.getSerializableExtra("album") as Album)
    }

    /**
     * After returning from another screen, such as the player, presenter.onFavoriteClick runs 100
     * ms later on the scroll view's handler.
     */
    override fun onRestart() {
        super.onRestart()
        findViewById<TvScrollView>(R.id.tvsv_root).handler.postDelayed(object : Runnable {
            override fun run() {
                presenter.onFavoriteClick()
            }
        }, 100)
    }

    /**
     * TrailerWindow anchors its popup to the window's decor view.
     */
    override val anchor: View
        get() = window.decorView

    /**
     * Starts the player on the chosen trailer, found by its index in the album's trailer list,
     * with 1 as the third argument.
     */
    override fun startPlayTrailer(trailerSource: Album2.Episode) {
        AlbumPlayerActivity.launch(mAlbumDetail, mAlbumDetail.trailers.indexOf(trailerSource), 1)
    }

    /**
     * Trailers of the album stored by showVideo; empty lists already hide the trailer button.
     */
    override val trailers: List<Album2.Episode>
        get() = mAlbumDetail.trailers

    /**
     * Reverses showEmptyView for the info views, buttons and tags. The favourite button and season
     * spinner are left to setVisible and showPlayRecords.
     */
    override fun showContentView() {
        findViewById<AppCompatImageView>(R.id.iv_poster).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_album_name).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_album_score).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_director_title).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_director_info).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_type_title).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_type_info).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_actor_title).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_actor_info).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_summary).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.hsv_btn_container).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_tags).visibility = View.VISIBLE
    }

    /**
     * Clears Glide's memory cache, then fills the suggestion row. The channel type from the launch
     * extra is passed on, as it is for the row height in initData.
     */
    override fun showAlbums(albumList: List<Album>) {
        Glide.get(this).clearMemory()
        findViewById<TvHorizontalGridView>(R.id.thgv_suggestion).setAdapter(AlbumAdapter(albumList, 0, getAlbumExtra().getChannelType()))
    }

    /**
     * The album cannot be shown: the page is hidden and the removal popup is centred on the
     * window. Dismissing it finishes the activity.
     */
    override fun showAlbum(album: Album) {
        findViewById<ScrollView>(R.id.tvsv_root).visibility = View.GONE
        removedWindow.setAlbum(album)
        removedWindow.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * Shows the favourite button and records the favourite state in three places: the label's
     * selected flag, the text refreshed for the current focus, and the favorite field read by the
     * click handler.
     */
    override fun setVisible(isVisible: Boolean) {
        findViewById<FocusableItemContainer>(R.id.fic_favorite).visibility = View.VISIBLE
        findViewById<SettableTextView>(R.id.tv_favorite_text).isSelected = isVisible
        updateFavoriteText(findViewById<FocusableItemContainer>(R.id.fic_favorite).hasFocus())
        favorite = isVisible
    }

    /**
     * Inner class so that item clicks can reach this activity's presenter. Holders are built only
     * by the season grid adapter in showPlayRecords.
     */
    private inner class SeasonHolder(parent: ViewGroup) : ItemViewHolder<SeasonInfo>(parent, R.layout.item_episode) {

        /**
         * Reads the "selected" flag that showPlayRecord sets through the adapter. Items with no
         * flag read false.
         */
        override fun applyState(state: ListItemState) {
            itemView.findViewById<MarqueeTextView>(R.id.tv_episode).isSelected = state.getBundle().getBoolean("selected")
        }

        /**
         * Labels the item with the season number formatted by the season_2d string. A click sends
         * that season to the presenter, the same call the spinner makes.
         */
        override fun bindItem(data: SeasonInfo, position: Int) {
            itemView.findViewById<MarqueeTextView>(R.id.tv_episode).text = String.format(context.resources.getString(R.string.season_2d), data.seasonNum)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    presenter.onPlayRecordLoaded(data)
                }
            })
        }
    }
}
