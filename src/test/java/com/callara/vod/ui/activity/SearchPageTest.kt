/*
 * Exercises the album search pages against the test backend, with login before each test and
 * logout plus an offline TestInternet after it. Text is typed by clicking on-screen key views, and
 * results are read by measuring and laying out the result grid so its children exist, then
 * collecting every TextView text in it. The main search page must show matches, show a no-result
 * message when nothing matches, and write the chosen input method to Settings.Secure. The pop page
 * is covered by the same flow with a simplified-Chinese lookup. A voice test registers a
 * recognition service, feeds a fake recognizer result and expects it to become the search.
 */
package com.callara.vod.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.callara.vod.DetailTestSupport
import com.callara.vod.DetailTestSupport.first
import com.callara.vod.repository.VodRepository
import com.callara.vodlib.R
import com.xyz.base.voice.TestInternet
import com.xyz.base.voice.VoiceSearch
import com.xyz.base.voice.recognizer.strategy.GoogleRecognizer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.util.ReflectionHelpers

/** J17 (svc search), J18 (pop search) and the search page's voice entry (J47), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchPageTest {
    /**
     * Read fresh on each use, so every test sees its own Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        DetailTestSupport.startBackend()
        DetailTestSupport.logIn()
    }

    @After
    fun logOut() {
        DetailTestSupport.logOut()
        // Reset because the voice test switches the network flag on.
        TestInternet.online = false
    }

    /**
     * Same polling as elsewhere: check the deadline, run main-looper work, sleep 20 ms, and throw
     * "timed out" after timeoutMs.
     */
    private fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Collects TextView texts depth-first in child order; views that are neither a TextView nor a
     * ViewGroup contribute nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Robolectric does no layout pass here, so the grid is measured and laid out at an exact 1920
     * by 1080 before its children are read.
     */
    private fun Activity.results() = findViewById<RecyclerView>(R.id.tvgv_search_result).let { grid ->
        grid.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1920, 1080)
        (0 until grid.childCount).flatMap { texts(grid.getChildAt(it)) }
    }

    /**
     * Each character clicks the first key whose tv_key text equals it; first throws
     * NoSuchElementException if no key matches.
     */
    private fun Activity.typeWithKeys(word: String) {
        val keys = findViewById<ViewGroup>(R.id.gl_search_char_container)
        word.forEach { c ->
            (0 until keys.childCount).map { keys.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tv_key).text == "$c" }.performClick()
        }
    }

    /**
     * The id of such an InputMethodInfo is its component in short form, e.g. "ime.one/.Ime"; the
     * private mIsDefaultResId field is set through reflection.
     */
    private fun ime(pkg: String) = InputMethodInfo(pkg, "$pkg.Ime", pkg, null).also {
        ReflectionHelpers.setField(it, "mIsDefaultResId", 1)
    }

    /** J17: keys typed on the on-screen grid search the catalogue; choosing a system IME makes it the default. */
    @Test
    fun svcSearchTypesKeysShowsResultsAndChoosesTheIme() {
        val imm = app.getSystemService(InputMethodManager::class.java)
        // Two input methods are listed by the shadow InputMethodManager for the page to offer.
        shadowOf(imm).setInputMethodInfoList(listOf(ime("ime.one"), ime("ime.two")))
        // The main page hands the product's recommended IME on (saved with the product info).
        first(VodRepository(app).searchAlbums("svc_vod"))
        val page = Robolectric.buildActivity(AlbumSearchActivity::class.java).setup().get()

        page.typeWithKeys("RED")
        assertEquals("RED", page.findViewById<AppCompatEditText>(R.id.edt_input).text.toString())
        idleUntil { page.results().isNotEmpty() }
        // The result list is passed as the failure message so a miss shows what was found.
        assertTrue(page.results().toString(), "Red Harbour" in page.results())
        assertTrue(page.results().none { it == "Night Shift" })

        page.findViewById<View>(R.id.tv_ime_sys).performClick()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_ime_sys).visibility)
        val others = page.findViewById<RecyclerView>(R.id.tvgv_ime_list)
        // Zero specs are UNSPECIFIED; the layout pass lets the list create its child rows.
        others.measure(0, 0); others.layout(0, 0, 800, 600)
        val recommended = page.findViewById<View>(R.id.v_recommend_ime)
        // The recommended slot shows "ime.two", the method the product data recommends.
        assertEquals("ime.two", recommended.findViewById<TextView>(R.id.tv_ime_name).text.toString())
        others.getChildAt(0).performClick()
        // Choosing the first listed method must store its id as the secure default input method.
        assertEquals(ime("ime.one").id, Settings.Secure.getString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD))
        recommended.performClick()
        assertEquals(ime("ime.two").id, Settings.Secure.getString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD))
    }

    /** A search with no match shows the "no result" text and an empty grid. */
    @Test
    fun searchWithoutMatchShowsNoResult() {
        val page = Robolectric.buildActivity(AlbumSearchActivity::class.java).setup().get()
        // "ZZ" matches no album in the catalogue.
        page.typeWithKeys("ZZ")
        val none = page.findViewById<TextView>(R.id.tv_no_search_result)
        idleUntil { none.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_search_result), none.text.toString())
        assertTrue(page.results().isEmpty())
    }

    /** J18: the pop skin's search page types with its keys and shows the albums found; Chinese text is simplified first. */
    @Test
    fun popSearchShowsResults() {
        val page = Robolectric.buildActivity(PopAlbumSearchActivity::class.java).setup().get()
        page.typeWithKeys("COAST")
        val grid = page.findViewById<RecyclerView>(R.id.tvgv_search_result)
        // The pop page is given up to 20 s to reach two results for "COAST".
        idleUntil(20_000) { grid.adapter!!.itemCount == 2 }
        // the tiles inflate their views off the main thread (AsyncLayoutInflater), then bind
        idleUntil { "Coastline" in page.results() }

        // Traditional characters are searched in their simplified form (the catalogue holds 红色港湾).
        page.findViewById<AppCompatEditText>(R.id.edt_input).setText("紅色港")
        // Text set directly on the input field also triggers a search; exactly one result, "Red
        // Harbour", is expected.
        idleUntil { grid.adapter!!.itemCount == 1 && "Red Harbour" in page.results() }
    }

    /** J17/J47: opened for voice, the page starts the recognizer; the recognized words become the search and its results. */
    @Test
    fun voiceEntryStartsRecognitionAndSearchesTheWords() {
        // The network flag is turned on before VoiceSearch initialises, as the GoogleRecognizer
        // strategy is awaited.
        TestInternet.online = true
        // A resolve entry for the recognition service interface makes a recognition service appear
        // installed in the shadow package manager.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "com.google.android.tts"; name = "Recognition" } })
        VoiceSearch.initialize(app)
        idleUntil { VoiceSearch.recognizerContext?.getStrategy() is GoogleRecognizer }

        // The toVoiceSearch extra opens the page in voice mode, which creates a SpeechRecognizer.
        val page = Robolectric.buildActivity(AlbumSearchActivity::class.java,
            Intent(app, AlbumSearchActivity::class.java).putExtra("toVoiceSearch", true)).setup().get()
        // The latest recognizer is handed one recognition result, "night", as if it had been
        // spoken.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("night"))
        })
        idleUntil { page.results().isNotEmpty() }
        assertEquals("night", page.findViewById<AppCompatEditText>(R.id.edt_input).text.toString())
        assertTrue(page.results().toString(), "Night Shift" in page.results())
    }
}
