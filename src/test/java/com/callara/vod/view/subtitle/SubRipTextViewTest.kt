/*
 * Serves an SRT file from StubServer, feeds its stream to SubRipTextView and checks the cue shown
 * at 1500 ms before and after a negative offset. Parsing happens in the background, so textAt
 * repeatedly sets the position and idles the main looper until real text appears.
 */
package com.callara.vod.view.subtitle

import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SubRipTextViewTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /** Moves the view to [position] until the text parsed in the background shows, or 5 s pass. */
    private fun SubRipTextView.textAt(position: Long): String {
        val until = System.currentTimeMillis() + 5000
        var text: String
        do {
            setPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            text = this.text.toString()
            if (text.isNotEmpty() && text != context.getString(com.callara.vodlib.R.string.loading_subtitle)) break
            Thread.sleep(20)
        } while (System.currentTimeMillis() < until)
        return text
    }

    @Test
    fun cueFromTheServedSrtShowsAtItsTimeAndFollowsTheOffset() {
        // The stub server must be running before the subtitle URL is opened.
        StubServer.start()
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val view = SubRipTextView(activity).also { activity.setContentView(it) }
        view.setSrtStream(URL(StubServer.baseUrl + "media/sub/clip.en.srt").openStream(), "srt")
        // At 1500 ms with no offset the second cue is shown.
        assertEquals("Second cue.", view.textAt(1500))
        // the adjustment window's time shift: 1 s later text at the same position
        view.setOffset(-1000)
        assertEquals("Hello from the catalogue.", view.textAt(1500))
    }
}
