/*
 * Loads album 10002 through AlbumRepository, starts the info page with
 * AlbumDetailInfoActivity.start, then builds the activity from the intent that call recorded and
 * checks each text field against the loaded album. Only the backend is started here; the test
 * neither waits for the stores nor logs in.
 */
package com.callara.vod.ui.activity

import android.widget.TextView
import com.callara.vod.DetailTestSupport
import com.callara.vod.repository.AlbumRepository
import com.callara.vodlib.R
import com.xyz.module.vod.album.Album
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J25: the album info page. */
@RunWith(RobolectricTestRunner::class)
class AlbumDetailInfoActivityTest {

    @Test
    fun showsTheFullDescriptionOfTheLoadedAlbum() {
        DetailTestSupport.startBackend()
        val app = RuntimeEnvironment.getApplication()
        val detail = DetailTestSupport.first(AlbumRepository(app).loadAlbumInfo(Album.fromIds(10002, 0, 101)))

        AlbumDetailInfoActivity.start(app, detail)
        val page = Robolectric.buildActivity(AlbumDetailInfoActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()

        // Local helper, so each assertion names only the view id; director, genres and actors are
        // expected as comma-joined text.
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        assertEquals("Night Shift", text(R.id.tv_album_name))
        assertEquals("Joe Park", text(R.id.tv_director_info))
        assertEquals("Action, Comedy", text(R.id.tv_type_info))
        assertEquals("Kim Lee, Tom Hart", text(R.id.tv_actor_info))
        assertEquals("Two couriers, one long night.", text(R.id.tv_summary))
    }
}
