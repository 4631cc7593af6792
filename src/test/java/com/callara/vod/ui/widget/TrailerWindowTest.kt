package com.callara.vod.ui.widget

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vodlib.R
import com.xyz.base.service.vod.bean.AlbumDetailBean
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.AlbumDetailModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrailerWindowTest {

    @Test
    fun trailersAreListedAndTheClickedOnePlays() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
        val album: Album2 = AlbumDetailModel(AlbumDetailBean())
        val trailerList = listOf("Teaser", "Trailer 2").mapIndexed { i, title ->
            Album2.Episode.createTrailer(album, AlbumDetailBean.TrailerBean().apply { name = title; key = "t$i"; site = "YouTube" }, i)
        }
        val played = mutableListOf<Album2.Episode>()
        val window = TrailerWindow(activity, object : TrailerWindow.TrailerWindowTarget {
            override val anchor: View get() = activity.window.decorView
            override val trailers: List<Album2.Episode> get() = trailerList
            override fun startPlayTrailer(episode: Album2.Episode) {
                played += episode
            }
        })
        window.show()
        shadowOf(Looper.getMainLooper()).idle()
        val list = window.contentView.findViewById<LinearLayout>(R.id.ll_trailer_container)
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<AppCompatTextView>(R.id.tv_trailer_title).text.toString() }
        assertEquals(listOf("Teaser", "Trailer 2"), titles)
        (list.getChildAt(1) as TrailerItem).getChildAt(0).performClick()
        assertEquals(listOf(trailerList[1]), played)
    }
}
