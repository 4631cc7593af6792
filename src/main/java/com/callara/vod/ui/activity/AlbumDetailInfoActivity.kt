/*
 * Shows the text details of one album on a details screen. start() puts the album into the
 * launching intent as an extra, and onCreate reads it back under the same "albumDetail" key to
 * fill five text views. If that extra is missing or is not an Album2, the views keep their layout
 * defaults.
 */
package com.callara.vod.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vodlib.R
import com.xyz.module.vod.album.Album2

class AlbumDetailInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_detail_info)

        // The safe cast gives null for both a missing extra and an extra of another type, so
        // either case skips the whole block.
        val albumDetail = intent.getSerializableExtra("albumDetail") as? Album2
        if (albumDetail != null) {

            findViewById<AppCompatTextView>(R.id.tv_album_name).text = albumDetail.name

            findViewById<AppCompatTextView>(R.id.tv_director_info).text = albumDetail.directors

            findViewById<AppCompatTextView>(R.id.tv_type_info).text = albumDetail.labels

            findViewById<AppCompatTextView>(R.id.tv_actor_info).text = albumDetail.actors

            findViewById<AppCompatTextView>(R.id.tv_summary).text = albumDetail.description

        }

    }


    companion object {

        fun start(context: Context, albumDetail: Album2) {
            val intent = Intent(context, AlbumDetailInfoActivity::class.java)
            // The album travels as a Serializable extra. FLAG_ACTIVITY_NEW_TASK lets callers start
            // the screen from a context that is not an activity.
            intent.putExtra("albumDetail", albumDetail).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
