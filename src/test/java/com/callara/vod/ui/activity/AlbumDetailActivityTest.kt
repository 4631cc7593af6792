package com.callara.vod.ui.activity

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.callara.vod.DetailTestSupport
import com.callara.vod.DetailTestSupport.first
import com.callara.vod.DetailTestSupport.idleUntil
import com.callara.vod.contract.ColumnDetailView
import com.callara.vod.entity.ListSeasonInfoItem
import com.callara.vod.repository.VodRepository
import com.callara.vodlib.R
import com.xyz.base.app.ActivityLifecycleCallbacksAdapter
import com.xyz.module.vod.album.Album
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J22: the detail page with its own player, opened as an album tile opens it. */
@RunWith(RobolectricTestRunner::class)
class AlbumDetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        DetailTestSupport.startBackend()
        DetailTestSupport.awaitStores()
        DetailTestSupport.logIn()
    }

    @After
    fun logOut() = DetailTestSupport.logOut()

    /** [created] sees the page as its onCreate leaves it, before any reply is handed to it. */
    private fun open(albumId: Int, created: (AlbumDetailActivity) -> Unit = {}): AlbumDetailActivity {
        ColumnDetailView.ROUTER.open(app, Album.fromIds(albumId, 0, 102))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AlbumDetailActivity::class.java.name, intent.component!!.className)
        val hook = object : ActivityLifecycleCallbacksAdapter() {
            override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) =
                created(activity as AlbumDetailActivity)
        }
        app.registerActivityLifecycleCallbacks(hook)
        try {
            return Robolectric.buildActivity(AlbumDetailActivity::class.java, intent).setup().visible().get()
        } finally {
            app.unregisterActivityLifecycleCallbacks(hook)
        }
    }

    private fun count(page: AlbumDetailActivity, id: Int) = page.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    @Test
    fun showsEpisodesSeasonsRecommendationsAndTogglesTheFavourite() {
        val page = open(10004)
        idleUntil { page.findViewById<TextView>(R.id.tv_album_name).text.toString() == "Coastline" }
        idleUntil { count(page, R.id.thgv_episode) == 2 && count(page, R.id.thgv_suggestion) > 0 }
        assertEquals(1, count(page, R.id.thgv_episode_set))
        val seasons = page.findViewById<Spinner>(R.id.sp_season_list)
        assertEquals(listOf(10004, 10005),
            (0 until seasons.adapter.count).map { (seasons.adapter.getItem(it) as ListSeasonInfoItem).seasonInfo.albumId })

        val favourite = page.findViewById<android.view.View>(R.id.fic_favorite)
        favourite.performClick()
        idleUntil { page.findViewById<android.view.View>(R.id.tv_favorite_text).isSelected }
        assertEquals(listOf(10004), first(VodRepository(app).loadAlbumPage(1)).map { it.albumId })
        favourite.performClick()
        idleUntil { !page.findViewById<android.view.View>(R.id.tv_favorite_text).isSelected }
        assertEquals(emptyList<Int>(), first(VodRepository(app).loadAlbumPage(1)).map { it.albumId })
    }

    /**
     * Season 2's tile opens on season 2 with no season chosen before. Its 12 episodes come in two sets (10 + 2), and
     * choosing a set shows its episodes.
     */
    @Test
    fun aLaterSeasonsTileOpensOnItsSeasonPagedInEpisodeSets() {
        // Each choice of the season list loads that season once more, the list's own choice at layout included (hence the
        // idling below); a set is chosen once each such load is shown.
        var chosen = 0
        var shown = 0
        val page = open(10005) { created ->
            val seasonList = created.findViewById<Spinner>(R.id.sp_season_list)
            val listener = seasonList.onItemSelectedListener!!
            seasonList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener by listener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    chosen++
                    listener.onItemSelected(parent, view, position, id)
                }
            }
            created.findViewById<TextView>(R.id.tv_album_name).doAfterTextChanged { if (chosen > 0) shown++ }
        }
        val seasons = page.findViewById<Spinner>(R.id.sp_season_list)
        idleUntil { seasons.adapter?.count == 2 }
        assertEquals(1, seasons.selectedItemPosition)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        idleUntil { shown == chosen }
        idleUntil { count(page, R.id.thgv_episode_set) == 2 && count(page, R.id.thgv_episode) == 10 }
        assertEquals("The lighthouse keeper returns.", page.findViewById<TextView>(R.id.tv_summary).text.toString())
        page.findViewById<androidx.leanback.widget.HorizontalGridView>(R.id.thgv_episode_set).setSelectedPosition(1)
        idleUntil { count(page, R.id.thgv_episode) == 2 }
    }
}
