package kotlinx.android.synthetic.main.fragment_complicated_column_content.view

import android.widget.ProgressBar
import com.callara.vod.view.TvVerticalGridView
import android.view.View
import com.callara.vodlib.R

// View accessors of layout fragment_complicated_column_content.view (what the Kotlin Android Extensions plugin generated).
val View.tvgv_content_List: TvVerticalGridView get() = findViewById(R.id.tvgv_content_List)
val View.pb_loading: ProgressBar get() = findViewById(R.id.pb_loading)
