/*
 * Each accessor calls findViewById on every read, so no view is cached between reads.
 */
package kotlinx.android.synthetic.main.activity_favorite

import android.app.Activity
import android.view.View
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R

/** The views of layout activity_favorite that FavoriteActivity reads. */
val Activity.tvgv_favorite_list: TvVerticalGridView get() = findViewById(R.id.tvgv_favorite_list)
/**
 * The View? type lets a missing view come back as null for the caller to check.
 */
val Activity.tvgv_favorite_title: View? get() = findViewById(R.id.tvgv_favorite_title)
