package kotlinx.android.synthetic.main.item_select.view

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vodlib.R

// View accessors of layout item_select (what the Kotlin Android Extensions plugin generated).
val View.iv_selected: AppCompatImageView get() = findViewById(R.id.iv_selected)
val View.tv_title: AppCompatTextView get() = findViewById(R.id.tv_title)
