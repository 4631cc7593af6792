/*
 * Shows a TV screen where a filter panel sits above a grid of albums, and slides between the two
 * as focus moves. The presenter supplies the filter sets and album pages through the FilterView
 * callbacks. Tag changes on the panel are stored as three arrays of FilterItem, exposed as
 * comma-joined strings, followed by a refresh request. A global focus listener slides the shared
 * container up or down, and while that animation runs, key input is dropped. The panelActive and
 * listActive flags make sure each slide starts once per change of focus area.
 */
package com.callara.vod.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver

import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.callara.vod.base.BaseActivity
import com.callara.vod.contract.HomeContract
import com.callara.vod.contract.FilterView
import com.callara.vod.repository.VodRepository
import com.callara.vod.presenter.AlbumFilterPresenter
import com.callara.vod.entity.FilterSet
import com.callara.vod.entity.FilterSet.FilterItem
import com.callara.vod.view.FilterPanelView
import com.callara.vod.view.FilterPanelView.FilterLine
import com.callara.vod.view.FilterPanelView.FilterTag
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.callara.vod.ui.adapter.AlbumAdapter
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.module.vod.album.Album
import kotlinx.android.synthetic.main.activity_movie_filter.*
import lib.view.anim.interpolator.TransitionEndListener

@Route(path = "/vod/page/filtering")
class MovieFilterActivity : BaseActivity<HomeContract>(), FilterView, ViewTreeObserver.OnGlobalFocusChangeListener, ViewPropertyAnimatorListener,
   TvVerticalGridView.OnLoadMoreListener, FilterPanelView.TagChangeListener, TvVerticalGridView.OnLineFocusChangedListener {

   companion object {
      /**
       * Builds the same route path declared on the class, so ARouter resolves it to this activity
       * and opens it in a new task.
       */
      fun open(context: Context) {
         ARouter.getInstance().build("/vod/page/filtering")
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .navigation()
      }
   }

   private var movieAdapter: StateRecyclerAdapter<Album, ItemViewHolder<Album>>? = null
   /**
    * These three arrays stay null until the first tag change, and the filter getters turn null
    * into an empty string.
    */
   private var area: Array<FilterItem>? = null
   private var year: Array<FilterItem>? = null
   private var contentItems: Array<FilterItem>? = null
   /**
    * At most one of these two flags is true after the first focus change. Both start false, so the
    * first focus in either area triggers its slide.
    */
   private var panelActive = false
   private var listActive = false
   /**
    * Set and cleared by this activity's animation callbacks, which are attached only to the
    * container slide.
    */
   private var animating = false

   private val animatorListener = TransitionEndListener()

   override fun createPresenter(): HomeContract = AlbumFilterPresenter(this, this, VodRepository(this))

   override fun getLayoutId(): Int = R.layout.activity_movie_filter

   @SuppressLint("RestrictedApi")
   override fun initData(saveInstanceState: Bundle?) {

      // The arrow starts rotated and invisible, and the focus-driven animations fade and turn it
      // later.
      v_arrow.rotation = 180f
      v_arrow.alpha = 0f
      aiv_list_loading.hide()

      // The panel stays hidden until showFilterSets receives at least one line.
      ll_filter_panel.visibility = View.GONE
      ll_filter_panel.viewTreeObserver.addOnGlobalFocusChangeListener(this)
      ll_filter_panel.addTagChangeListener(this)

      // The grid itself never takes focus, so focus lands on its children and onGlobalFocusChanged
      // sees vgv_movie_list.hasFocus().
      vgv_movie_list.isFocusable = false
      vgv_movie_list.setFocusScrollStrategy(1)
      vgv_movie_list.setItemSpacing(resources.getDimensionPixelSize(R.dimen.px24))
      vgv_movie_list.addLoadMoreListener(this)
      vgv_movie_list.addLineFocusChangedListener(this)

      val drawable = resources.getDrawable(R.drawable.img_movie_filter_back)
      val size = resources.getDimensionPixelSize(R.dimen.px36).toFloat()
      // The icon is a square 1.1 times the px36 dimension. For example, 36 px gives 39.6, which is
      // truncated to 39 px per side.
      drawable.setBounds(0, 0, (size * 1.1f).toInt(), (size * 1.1f).toInt())
      // The leading "a" is a placeholder character replaced by the icon span
      val spannable = DrawableCompat.wrap(drawable).let { it ->
         BackToFilterSpan(0.5f, it).let { span ->
            SpannableString("a" + getString(R.string.back_to_filter)).apply {
               // The span covers only index 0, which is the placeholder character.
               setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
         }
      }
      tv_back_to_filter_menu.text = spannable

      presenter.loadContent()

   }

   override fun appendAlbums(movieFilterListItems: List<Album>) {
      movieAdapter?.append(movieFilterListItems)
   }

   /**
    * Reports the number of albums loaded so far rather than a page index.
    */
   override val currentPage: Int get() = movieAdapter?.itemCount ?: 0

   /**
    * The tag ids (the items' "val") are joined with commas. No selection gives an empty
    * string.
    */
   override val selectedFilter: String get() = area?.joinToString(",") { it.tagId } ?: ""

   /**
    * Built the same way as selectedFilter, but from the CONTENT_TYPE selection.
    */
   override val keyword: String get() = contentItems?.joinToString(",") { it.tagId } ?: ""

   override val yearFilter: String get() = year?.joinToString(",") { it.tagId } ?: ""

   @SuppressLint("RestrictedApi")
   override fun showAlbums(listItems: List<Album>) {
      // The first call creates the adapter. Later calls replace its contents in place, so the grid
      // keeps the same adapter.
      if (movieAdapter == null) {
         movieAdapter = AlbumAdapter(listItems, 1)
         vgv_movie_list.adapter = movieAdapter
      } else {
         movieAdapter!!.clearItems()
         movieAdapter!!.append(listItems)
         movieAdapter!!.notifyDataSetChanged()
      }
      // Every new result set moves the selection back to the first album.
      vgv_movie_list.setSelectedPosition(0)
   }

   override fun showLoading(loading: Boolean) {
      if (loading) {
         // The grid is hidden while loading so the spinner takes its place.
         vgv_movie_list.visibility = View.GONE
         aiv_list_loading.show()
      } else {
         aiv_list_loading.hide()
         vgv_movie_list.visibility = View.VISIBLE
      }
   }

   override fun showListError(err: Throwable, retry: (() -> Unit)?) {
      showError(err, retry)
   }

   override fun onLoadMore() {
      presenter.onRetry()
   }

   // Key events are swallowed while the container is animating
   override fun dispatchKeyEvent(event: KeyEvent): Boolean {
      return animating || super.dispatchKeyEvent(event)
   }

   @SuppressLint("RestrictedApi")
   override fun onBackPressed() {
      // Back closes the screen only from the error view or the panel. From the grid it calls the
      // panel's restoreFocus, and if focus enters the panel, onGlobalFocusChanged slides the
      // container back down.
      if (isErrorViewShown() || panelActive) {
         finish()
      } else {
         ll_filter_panel.restoreFocus()
      }
   }

   private fun animateArrow(flag: Boolean, rotation: Float, duration: Int) {
      ViewCompat.animate(v_arrow).apply {
         // Cancelling first stops an earlier arrow animation from finishing over this one.
         cancel()
         alpha(if (flag) 1f else 0f)
         // A negative rotation leaves the current rotation unchanged
         if (rotation >= 0) {
            rotation(rotation)
         }
         setDuration(duration.toLong())
         start()
      }
   }

   private fun animateBackHint(flag: Boolean) {
      ViewCompat.animate(tv_back_to_filter_menu).apply {
         alpha(if (flag) 1f else 0f)
         setDuration(500L)
         start()
      }
   }

   override fun onAnimationStart(view: View) {
      animating = true
   }

   override fun onAnimationEnd(view: View) {
      animating = false
   }

   override fun onAnimationCancel(view: View) {
   }

   override fun onDestroy() {
      super.onDestroy()
      // Removes each listener registered in initData before the presenter is released.
      ll_filter_panel.viewTreeObserver.removeOnGlobalFocusChangeListener(this)
      ll_filter_panel.removeTagChangeListener(this)
      vgv_movie_list.removeLoadMoreListener(this)
      vgv_movie_list.removeLineFocusChangedListener(this)
      presenter.release()
   }

   override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
      // Focus in the panel resets the container's offset to 0, shows the arrow turned 180 degrees
      // and fades out the back hint.
      if (ll_filter_panel.hasFocus() && !panelActive) {
         ViewCompat.animate(ll_container).apply {
            translationY(0F)
            setDuration(500L)
            setListener(this@MovieFilterActivity)
            setInterpolator(animatorListener)
            start()
         }
         animateArrow(true, 180f, 500)
         animateBackHint(false)
         panelActive = true
         listActive = false
      } else if (vgv_movie_list.hasFocus() && !listActive) {
         ViewCompat.animate(ll_container).apply {
            translationY(-ll_filter_panel.height.toFloat())
            setDuration(500L)
            setListener(this@MovieFilterActivity)
            setInterpolator(animatorListener)
            start()
         }
         animateArrow(true, 0f, 500)
         animateBackHint(true)
         panelActive = false
         listActive = true
      }
   }

   /**
    * Each FilterItem is stored as its tag's payload, and onTagChanged casts it back through
    * getTag().
    */
   private fun buildPanelItems(items: List<FilterSet>): List<FilterLine> {
      return items.map { item ->
         val filterTag = item.items.map { FilterTag(it.title, it) }
         FilterLine(item.title, item.typeKey, filterTag)
      }
   }

   override fun onTagChanged(map: Map<Any, Array<FilterTag>>) {
      // All three arrays are reassigned on every change. A key missing from the map sets its array
      // to null, which clears that filter.
      year = map["YEAR"]?.map { it.getTag() as FilterItem }?.toTypedArray()
      area = map["AREA"]?.map { it.getTag() as FilterItem }?.toTypedArray()
      contentItems = map["CONTENT_TYPE"]?.map { it.getTag() as FilterItem }?.toTypedArray()
      presenter.onRefresh()
   }

   override fun onLineFocusChanged(type: Int, flag: Boolean, active: Boolean, pView: View, lineFocused: Boolean) {
      // Only reacts when a line is focused. It fades the arrow in or out over 300 ms and keeps its
      // rotation by passing -1.
      if (lineFocused) {
         if (flag) {
            animateArrow(true, -1f, 300)
         } else {
            animateArrow(false, -1f, 300)
         }
      }
   }

   override fun showFilterSets(setList: MutableList<FilterSet>) {
      val items = buildPanelItems(setList)
      // An empty list leaves the panel hidden and requests no focus, so no panel slide is
      // triggered.
      if (items.isNotEmpty()) {
         ll_filter_panel.visibility = View.VISIBLE
         ll_filter_panel.setPanelLine(items)
         ll_filter_panel.requestFirstTagFocus()
      }
   }

   override fun clearFilters() {
   }

}
