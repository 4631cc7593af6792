package kotlinx.android.synthetic.main.fragment_column_content

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.callara.vod.ui.widget.SideLoading
import com.callara.vod.view.TvVerticalGridView
import androidx.fragment.app.Fragment
import com.callara.vodlib.R

// View accessors of layout fragment_column_content (what the Kotlin Android Extensions plugin generated).
// null once the fragment has no view, as the plugin's accessor gave it (its caller returns then)
val Fragment.cl_updating_channel: ConstraintLayout? get() = view?.findViewById(R.id.cl_updating_channel)
val Fragment.sl_loading: SideLoading get() = requireView().findViewById(R.id.sl_loading)
val Fragment.tvgv_content_List: TvVerticalGridView get() = requireView().findViewById(R.id.tvgv_content_List)
val Fragment.pb_loading: ContentLoadingProgressBar get() = requireView().findViewById(R.id.pb_loading)
