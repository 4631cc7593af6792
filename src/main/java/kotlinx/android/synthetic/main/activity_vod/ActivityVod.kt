/*
 * Each property runs a fresh findViewById on every read, and its declared type fixes the cast.
 * None is nullable, so each id must exist in the current content view before it is read.
 */
package kotlinx.android.synthetic.main.activity_vod

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.callara.vod.view.TvLinearLayout
import com.callara.vod.view.TvTabLayout
import com.callara.vod.view.TvViewPager
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import android.app.Activity
import com.callara.vodlib.R

// View accessors of layout activity_vod (what the Kotlin Android Extensions plugin generated).
val Activity.tv_time: TextView get() = findViewById(R.id.tv_time)
val Activity.tv_product_title: TextView get() = findViewById(R.id.tv_product_title)
val Activity.iv_product_logo: ImageView get() = findViewById(R.id.iv_product_logo)
val Activity.ll_root: TvLinearLayout get() = findViewById(R.id.ll_root)
/**
 * The pager and the tab row below are separate lookups; nothing here connects them.
 */
val Activity.vpg_content: TvViewPager get() = findViewById(R.id.vpg_content)
val Activity.tbl_head: TvTabLayout get() = findViewById(R.id.tbl_head)
/**
 * These four fic_ accessors share one type and differ only by id.
 */
val Activity.fic_favorite: FocusableItemContainer get() = findViewById(R.id.fic_favorite)
val Activity.fic_history: FocusableItemContainer get() = findViewById(R.id.fic_history)
val Activity.fic_search: FocusableItemContainer get() = findViewById(R.id.fic_search)
val Activity.fic_filter: FocusableItemContainer get() = findViewById(R.id.fic_filter)
val Activity.ll_header: LinearLayout get() = findViewById(R.id.ll_header)
