package kotlinx.android.synthetic.main.widget_simple_album_view.view

import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.callara.vodlib.R

// View accessors of layout widget_simple_album_view.view (what the Kotlin Android Extensions plugin generated).
val View.tv_name: TextView get() = findViewById(R.id.tv_name)
val View.iv_album_poster: ImageView get() = findViewById(R.id.iv_album_poster)
