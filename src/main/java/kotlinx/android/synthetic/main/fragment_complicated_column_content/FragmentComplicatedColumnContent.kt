package kotlinx.android.synthetic.main.fragment_complicated_column_content

import android.widget.ProgressBar
import com.callara.vod.view.TvVerticalGridView
import androidx.fragment.app.Fragment
import com.callara.vodlib.R

// View accessors of layout fragment_complicated_column_content (what the Kotlin Android Extensions plugin generated).
val Fragment.tvgv_content_List: TvVerticalGridView get() = requireView().findViewById(R.id.tvgv_content_List)
val Fragment.pb_loading: ProgressBar get() = requireView().findViewById(R.id.pb_loading)
