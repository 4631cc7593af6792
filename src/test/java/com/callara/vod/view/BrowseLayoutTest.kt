/*
 * Inflates the channel page layout from the app's own resources with an AppCompat theme, then
 * checks the root and list view types and that the side loader shows the load-completed string.
 */
package com.callara.vod.view

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView
import com.callara.vod.R
import com.callara.vod.ui.widget.SideLoading
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrowseLayoutTest {

    /** The channel page's layout, inflated from the app's own res through aapt's R: the Tv* views and the side loader. */
    @Test
    fun channelPageLayoutInflatesWithItsViews() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat)
        // Inflated with no parent, so the returned root is the layout's own top view.
        val root = LayoutInflater.from(context).inflate(R.layout.activity_channel, null)

        assertTrue(root is TvFrameLayout)
        assertTrue(root.findViewById<android.view.View>(R.id.tvgv_channel_list) is TvVerticalGridView)
        val loading = root.findViewById<SideLoading>(R.id.sl_loading)
        // Passing true asks the loader for its completed state, whose text must be
        // R.string.load_completed.
        loading.showLoadCompleted(true)
        assertEquals(context.getString(R.string.load_completed), loading.findViewById<TextView>(R.id.tv_loading_text).text.toString())
    }
}
