package kotlinx.android.synthetic.main.activity_subject

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import com.callara.vodlib.R

// View accessors of layout activity_subject (what the Kotlin Android Extensions plugin generated).
val Activity.rcv_subject_list: RecyclerView get() = findViewById(R.id.rcv_subject_list)
val Activity.tv_subject_title: TextView get() = findViewById(R.id.tv_subject_title)
val Activity.tv_subject_desc: TextView get() = findViewById(R.id.tv_subject_desc)
