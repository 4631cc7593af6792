package com.callara.vod.ui.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.callara.vod.DetailTestSupport
import com.callara.vod.DetailTestSupport.first
import com.callara.vod.contract.ColumnView
import com.callara.vod.repository.VodRepository
import com.callara.vod.ui.widget.FilterPanel
import com.callara.vodlib.R
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.module.vod.album.Album
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J19: the movie filter page and the filtering column page narrow the album grid the backend stand-in computes. */
@RunWith(RobolectricTestRunner::class)
class FilterPageTest {

    @Before
    fun logIn() {
        DetailTestSupport.startBackend()
        DetailTestSupport.logIn()
    }

    @After
    fun logOut() {
        DetailTestSupport.logOut()
    }

    private fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun View.tagNamed(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).tagNamed(text) }
        else -> null
    }

    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.albumIds() =
        (adapter as StateRecyclerAdapter<Album, *>?)?.getItemsCopy()?.map { it.albumId }?.toSet()

    /** /vod/page/filtering: the product's filter sets make the panel; each tag chosen narrows the list, a set with no match empties it. */
    @Test
    fun movieFilterTagsNarrowTheList() {
        val page = Robolectric.buildActivity(MovieFilterActivity::class.java).setup().get()
        val panel = page.findViewById<View>(R.id.ll_filter_panel)
        val list = page.findViewById<RecyclerView>(R.id.vgv_movie_list)
        idleUntil { panel.tagNamed("Spain") != null }

        panel.tagNamed("Spain")!!.performClick()
        idleUntil { list.albumIds() == setOf(10001, 10004, 10005) }
        panel.tagNamed("2020")!!.performClick()
        idleUntil { list.albumIds() == setOf(10004) }
        panel.tagNamed("2020")!!.performClick()
        panel.tagNamed("2019")!!.performClick()
        idleUntil { list.albumIds() == emptySet<Int>() }
    }

    /** /vod/page/column/filtering: the filter button opens the panel of the product's parameters; a tag shows the matching albums. */
    @Test
    fun columnFilterPanelChoiceShowsTheFilteredAlbums() {
        val app = RuntimeEnvironment.getApplication()
        val column = first(VodRepository(app).searchSuggestions("svc_vod")).first { it.id == 101 }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ColumnView.ROUTER.createFragment<Fragment>(host, column)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        fragment.requireView().findViewById<View>(R.id.fic_filtering).performClick()
        val window = FilterPanel.getInstance(host)
        assertEquals(true, window.isShowing)
        idleUntil { window.contentView?.tagNamed("Action") != null }
        window.contentView.tagNamed("Action")!!.performClick()
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.vgv_filtering_content)
        idleUntil { grid.albumIds() == setOf(10001, 10002) }
    }

    /** A filtering page opened before the first one is finished shows the filter panel in its own activity, not the finished one's. */
    @Test
    fun filterPanelFollowsTheNextPageOnceTheFirstIsFinished() {
        FilterPanel::class.java.getDeclaredField("filterPaWindow").apply { isAccessible = true }.set(null, null)
        val column = first(VodRepository(RuntimeEnvironment.getApplication()).searchSuggestions("svc_vod")).first { it.id == 101 }
        val (old, next) = List(2) {
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
            val fragment = ColumnView.ROUTER.createFragment<Fragment>(host.get(), column)
            host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            shadowOf(Looper.getMainLooper()).idle()
            if (it == 0) fragment.requireView().findViewById<View>(R.id.fic_filtering).performClick()
            host to fragment
        }
        old.first.pause().stop().destroy()
        next.second.requireView().findViewById<View>(R.id.fic_filtering).performClick()
        val window = FilterPanel.getInstance(next.first.get())
        idleUntil { window.contentView?.tagNamed("Action") != null }
        assertSame(next.first.get(), window.contentView.context)
    }
}
