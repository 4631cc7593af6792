/*
 * Each getter calls findViewById on the activity on every read. A result therefore reflects the
 * current content view and is never cached.
 */
package kotlinx.android.synthetic.main.activity_movie_filter

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import com.callara.vod.view.FilterPanelView
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R

/** The views of layout activity_movie_filter that MovieFilterActivity reads. */
val Activity.v_arrow: View get() = findViewById(R.id.v_arrow)
/**
 * Typing it as ContentLoadingProgressBar gives callers its delayed show and hide calls.
 */
val Activity.aiv_list_loading: ContentLoadingProgressBar get() = findViewById(R.id.aiv_list_loading)
/**
 * The view with this id must be of the declared class, since the generic findViewById casts to the
 * property's type.
 */
val Activity.ll_filter_panel: FilterPanelView get() = findViewById(R.id.ll_filter_panel)
val Activity.vgv_movie_list: TvVerticalGridView get() = findViewById(R.id.vgv_movie_list)
val Activity.tv_back_to_filter_menu: TextView get() = findViewById(R.id.tv_back_to_filter_menu)
val Activity.ll_container: View get() = findViewById(R.id.ll_container)
