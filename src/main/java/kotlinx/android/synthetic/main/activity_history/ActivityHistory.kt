package kotlinx.android.synthetic.main.activity_history

import android.app.Activity
import android.view.View
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R

/** The views of layout activity_history that HistoryActivity reads. */
val Activity.tvgc_history_list: TvVerticalGridView get() = findViewById(R.id.tvgc_history_list)
val Activity.tvgv_history_title: View? get() = findViewById(R.id.tvgv_history_title)
