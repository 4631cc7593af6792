/*
 * Shows AlbumRemovedWindow for an album built only from an id, a title and a poster, and checks
 * that it displays that title and that its close button dismisses it. The window is shown centred
 * on the activity's decor view, and the main looper is idled before the checks.
 */
package com.callara.vod.ui.widget

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vodlib.R
import com.xyz.module.vod.album.AlbumItem
import com.xyz.module.vod.album.RealmAlbum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlbumRemovedWindowTest {

    @Test
    fun removedAlbumIsShownAndCloseDismisses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The AppCompat theme is applied before the window is created, as its layout holds
        // AppCompat views.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
        val window = AlbumRemovedWindow(activity)
        window.setAlbum(AlbumItem(RealmAlbum(albumId = 7, albumTitle = "Gone Album", poster = "http://127.0.0.1/p.png")))
        window.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
        // Idling runs the work posted while the window was shown before the state is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(window.isShowing)
        assertEquals("Gone Album", window.contentView.findViewById<AppCompatTextView>(R.id.tv_album_title).text.toString())
        window.contentView.findViewById<android.view.View>(R.id.btn_close).performClick()
        // The close button must dismiss the window synchronously, with no looper idle in between.
        assertTrue(!window.isShowing)
    }
}
