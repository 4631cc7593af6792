package com.callara.vod.ui.activity

import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.callara.vod.DetailTestSupport
import com.callara.vod.contract.AlbumDataSource
import com.callara.vod.contract.ChannelAlbumSource
import com.callara.vod.contract.ChannelPageView
import com.callara.vod.contract.VideoListView
import com.callara.vod.entity.PageInfo
import com.callara.vod.presenter.ChannelAlbumPresenter
import com.callara.vod.presenter.ColumnPagePresenter
import com.callara.vod.store.AsyncLayoutInflater
import com.callara.vod.ui.fragment.ColumnContentFragment
import com.callara.vod.ui.fragment.ColumnContentFragment3
import com.callara.vod.ui.fragment.ColumnGridFragment
import com.callara.vod.ui.fragment.ColumnLoadMoreFragment
import com.callara.vod.ui.fragment.ColumnSideLoadingFragment
import com.callara.vod.ui.fragment.ComplexColumnFragment
import com.callara.vod.ui.fragment.FilterColumnFragment
import com.callara.vod.ui.fragment.NavigatableChannelizedFragment
import com.callara.vod.ui.widget.ErrorView
import com.callara.vod.ui.widget.FilterPanel
import com.callara.vod.view.TvLinearLayout
import com.callara.vod.view.TvTabLayout
import com.callara.vodlib.R
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.module.support.view.codeview.VerificationCodeView
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import io.reactivex.Flowable
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J12-J16: the main screens of both skins, the column PIN, the channel and subject pages, on the stand-in's catalogue. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun logIn() {
        DetailTestSupport.startBackend()
        DetailTestSupport.logIn()
    }

    @After
    fun logOut() {
        DetailTestSupport.logOut()
    }

    /** Starts the activity the app's last navigation asked for, with its intent. */
    private fun startNext(): Activity {
        val intent = app.nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun open(path: String): Activity {
        ARouter.getInstance().build(path).navigation(RuntimeEnvironment.getApplication())
        return startNext()
    }

    private fun nextStarted(): String? = app.nextStartedActivity?.component?.className

    /** Runs the main looper, its clock moving on (pages load a second after they show), until [done] holds. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun pressKey(activity: Activity, code: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    private fun pagerOf(activity: Activity, id: Int): Pair<TvTabLayout, ViewPager> {
        val pager = activity.findViewById<ViewPager>(id)
        idleUntil { (pager.adapter?.count ?: 0) == 8 }
        return (activity.findViewById<View>(if (id == R.id.vpg_content) R.id.tbl_head else R.id.tbl_column) as TvTabLayout) to pager
    }

    @Test
    fun svcMainShowsColumnsAsTabsWithAPagePerTypeAndItsButtonsAndKeys() {
        val activity = open("/vod/svc_main")
        assertEquals(VodActivity::class.java, activity.javaClass)
        val (tabs, pager) = pagerOf(activity, R.id.vpg_content)
        assertEquals(listOf("Movies", "Series", "Family", "Grid", "Guide", "All", "Mix", "Locked"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pages = (0 until 8).map { pager.currentItem = it; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(it).javaClass }
        assertEquals(listOf(FilterColumnFragment::class.java, FilterColumnFragment::class.java, ColumnContentFragment::class.java,
            ColumnGridFragment::class.java, NavigatableChannelizedFragment::class.java, ColumnSideLoadingFragment::class.java,
            ComplexColumnFragment::class.java, ColumnContentFragment::class.java), pages)
        pager.currentItem = 6
        val complex = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(6)
        idleUntil { complex.view?.findViewById<TextView>(R.id.tv_episode_info)?.text?.isNotEmpty() == true }
        // a finished series' tile on the complex page tells its episode count
        assertEquals("2 episodes in all", complex.view!!.findViewById<TextView>(R.id.tv_episode_info).text.toString())

        mapOf(R.id.fic_favorite to FavoriteActivity::class.java, R.id.fic_history to HistoryActivity::class.java,
            R.id.fic_search to AlbumSearchActivity::class.java, R.id.fic_filter to MovieFilterActivity::class.java).forEach { (id, page) ->
            activity.findViewById<View>(id).performClick()
            assertEquals(page.name, nextStarted())
        }
        pressKey(activity, KeyEvent.KEYCODE_INFO)
        assertTrue(nextStarted().orEmpty().startsWith("com.xyz.module.auth"))

        pager.currentItem = 0
        idleUntil { activity.findViewById<View>(R.id.fic_filtering)?.isShown == true }
        pressKey(activity, KeyEvent.KEYCODE_MENU)
        idleUntil { FilterPanel.getInstance(activity).isShowing }
    }

    @Test
    fun popMainShowsColumnAndChannelTabsAndAChannelTabOpensItsPage() {
        val activity = open("/vod/pop_main")
        val (tabs, pager) = pagerOf(activity, R.id.vpg_column_content)
        assertEquals(8, tabs.tabCount)
        val adapter = pager.adapter as androidx.fragment.app.FragmentPagerAdapter
        assertEquals(ColumnLoadMoreFragment::class.java, adapter.getItem(0).javaClass)
        assertEquals(ColumnContentFragment3::class.java, adapter.getItem(2).javaClass)

        tabs.getTabAt(2)!!.select()
        val channels = activity.findViewById<TvTabLayout>(R.id.tbl_channels)
        idleUntil { channels.tabCount == 1 && channels.isShown }
        assertEquals("Cartoons", channels.getTabAt(0)!!.text.toString())
        channels.requestFocus()
        shadowOf(Looper.getMainLooper()).idle()
        channels.findFocus().performClick()
        val channelPage = app.nextStartedActivity
        assertEquals(ChannelActivity::class.java.name, channelPage.component!!.className)
        assertEquals(204, (channelPage.getSerializableExtra("channel") as Channel).channelId)
    }

    @Test
    fun lockedColumnOpensOnlyOnItsSixDigits() {
        val activity = open("/vod/svc_main")
        val (_, pager) = pagerOf(activity, R.id.vpg_content)
        pager.currentItem = 7
        val page = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(7)
        idleUntil { page.view?.isShown == true }
        val pin = page.requireView().findViewById<VerificationCodeView>(R.id.vcv_input_pwd)
        val list = page.requireView().findViewById<View>(R.id.tvgv_content_List)
        fun type(digits: String) = digits.forEach { pin.onKeyDown(KeyEvent.KEYCODE_0 + (it - '0'), KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0)) }

        type("123456")
        assertTrue(pin.isShown)
        assertFalse(list.isShown)
        assertEquals(activity.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast())
        type("135790")
        assertFalse(pin.isShown)
        assertTrue(list.isShown)
        assertEquals(activity.getString(R.string.password_right), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun channelPageListsTheChannelsAlbums() {
        ChannelPageView.ROUTER.open(Channel.fromAlbum(Album.fromIds(10003, 202, 101)), RuntimeEnvironment.getApplication())
        val activity = startNext()
        val grid = activity.findViewById<RecyclerView>(R.id.tvgv_channel_list)
        idleUntil { (grid.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals("1/2", activity.findViewById<TextView>(R.id.tv_album_index).text.toString())
    }

    /** A stand-in for [type] that answers each call with [answer] (null: nothing) and notes the method's name. */
    private fun <T> fake(type: Class<T>, calls: MutableList<String> = mutableListOf(), answer: (String) -> Any? = { null }): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ -> calls += method.name; answer(method.name) })

    /** A channel page that failed to load is asked for again on the next call, so paging goes on. */
    @Test
    fun failedChannelPageIsAskedForAgain() {
        val asked = mutableListOf<Int>()
        val model = object : ChannelAlbumSource {
            override fun loadChannelAlbums(col: Channel, page: Int, pageSize: Int): Flowable<PageInfo<Album>> =
                Flowable.error<PageInfo<Album>>(IOException("offline")).also { asked += page }
            override fun release() {}
        }
        val presenter = ChannelAlbumPresenter(RuntimeEnvironment.getApplication(), fake(ChannelPageView::class.java), model)
        val channel = Channel.fromAlbum(Album.fromIds(10003, 202, 101))
        presenter.onChannelSelected(channel)
        presenter.onChannelSelected(channel)
        assertEquals(listOf(1, 1), asked)
    }

    /** A column page with no related page in the cache shows the column's album page instead of waiting for ever. */
    @Test
    fun emptyRelatedPageFallsBackToTheAlbumPage() {
        val page = PageInfo<Album>().apply { currentPage = 1; totalPage = 1; data = listOf(Album.fromIds(10001, 0, 101)) }
        val model = fake(AlbumDataSource::class.java) { if (it == "fetchAlbumPage") Flowable.just(page) else Flowable.empty<Any>() }
        val shown = mutableListOf<String>()
        ColumnPagePresenter(RuntimeEnvironment.getApplication(), fake(VideoListView::class.java, shown), model)
            .showSelectedVideo(fake(Column::class.java))
        idleUntil { "appendAlbums" in shown }
    }

    @Test
    fun subjectTileOpensTheSubjectPageWithItsAlbums() {
        val activity = open("/vod/svc_main")
        val (_, pager) = pagerOf(activity, R.id.vpg_content)
        pager.currentItem = 5
        val page = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(5)
        idleUntil { (page.view?.findViewById<RecyclerView>(R.id.tvgv_content_List)?.findViewHolderForAdapterPosition(0)) != null }
        page.requireView().findViewById<RecyclerView>(R.id.tvgv_content_List).findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val subject = startNext()
        assertEquals(SubjectActivity::class.java, subject.javaClass)
        idleUntil { subject.findViewById<TextView>(R.id.tv_subject_title).text.isNotEmpty() }
        assertEquals("Weekend picks", subject.findViewById<TextView>(R.id.tv_subject_title).text.toString())
        assertEquals(3, subject.findViewById<RecyclerView>(R.id.rcv_subject_list).adapter!!.itemCount)
    }

    /** J12: a tile's free side follows its width:height ratio, "16:9" on a 360 px height giving 640 px. */
    @Test
    fun tileRatioSetsTheFreeSide() {
        val tile = FocusableItemContainer(RuntimeEnvironment.getApplication())
        tile.layoutParams = ViewGroup.LayoutParams(0, 360)
        tile.constraintsRatio = "16:9"
        tile.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY))
        assertEquals(640, tile.measuredWidth)
    }

    /** J12: before a column tab is selected, a focus search across the tab row finds the view beyond it. */
    @Test
    fun focusSearchCrossesATabRowWithNoSelectedTab() {
        val root = LinearLayout(RuntimeEnvironment.getApplication()).apply { orientation = LinearLayout.VERTICAL }
        val (above, below) = List(2) { Button(root.context).apply { isFocusableInTouchMode = true } }
        listOf(above, TvTabLayout(root.context), below).forEach { root.addView(it) }
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 400, 400)
        assertEquals(above, FocusFinder.getInstance().findNextFocus(root, below, View.FOCUS_UP))
    }

    /** J12: a layout cancelled while it inflates stays cancelled when another layout is cancelled before it is delivered. */
    @Test
    fun cancelledInflateStaysCancelledAfterACancelOfAnotherLayout() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val (inflating, go) = CountDownLatch(1) to CountDownLatch(1)
        val parent = object : FrameLayout(activity) {
            override fun getResources(): Resources {
                if (Thread.currentThread().name == "InflateThread" && inflating.count > 0) { inflating.countDown(); go.await() }
                return super.getResources()
            }
        }
        activity.setContentView(parent)
        val delivered = mutableListOf<Int>()
        val inflater = AsyncLayoutInflater.getInstance()
        inflater.inflate(R.layout.layout_search_key, parent, false) { _, resid, _ -> delivered += resid }
        assertTrue(inflating.await(5, TimeUnit.SECONDS))
        inflater.cancel(R.layout.layout_search_key, parent)
        inflater.cancel(R.layout.item_content_indicator, parent)
        go.countDown()
        inflater.inflate(R.layout.item_content_indicator, parent, false) { _, resid, _ -> delivered += resid }
        idleUntil { delivered.isNotEmpty() }
        assertEquals(listOf(R.layout.item_content_indicator), delivered)
    }

    /** J12: a load error with a retry puts the focus on its Retry button, for the D-pad (a TV is not in touch mode). */
    @Test
    fun loadErrorFocusesItsRetryButton() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ErrorView(activity).show(activity, IOException("offline")) {}
        assertEquals(R.id.fic_retry, activity.window.decorView.findFocus()?.id)
    }

    /** J12: a retry that fails at once, as with no network, leaves its error on screen. */
    @Test
    fun retryThatFailsAtOnceKeepsItsError() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val error = ErrorView(activity)
        error.show(activity, IOException("offline")) { error.show(activity, ErrorView.NoNetworkConnectionException()) }
        activity.findViewById<View>(R.id.fic_retry).performClick()
        assertTrue(error.isShown)
    }

    /** J12: a TvLinearLayout draws its focused child last, on top of the others. */
    @Test
    fun tvLinearLayoutDrawsItsFocusedChildLast() {
        val drawn = mutableListOf<Int>()
        val row = TvLinearLayout(RuntimeEnvironment.getApplication())
        repeat(2) { n -> row.addView(object : View(row.context) { override fun onDraw(canvas: Canvas) { drawn += n } }.apply { isFocusableInTouchMode = true }, 50, 50) }
        row.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY))
        row.layout(0, 0, 100, 50)
        row.getChildAt(0).requestFocus()
        row.draw(Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)))
        assertEquals(listOf(1, 0), drawn)
    }
}
