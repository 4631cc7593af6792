/*
 * Checks which player SvcVideoView creates for each "core" value in the "vod_player" preferences.
 * 1 gives ExoMediaPlayer, 0 gives SubtitleMediaPlayer, 2 gives IjkMediaPlayerAdapter, and no value
 * gives ExoMediaPlayer. A tmpPlayer of 1 yields ExoMediaPlayer even when core is 0.
 */
package com.callara.vod.view

import android.content.Context
import com.callara.vod.player.ExoMediaPlayer
import com.callara.vod.player.IjkMediaPlayerAdapter
import com.callara.vod.player.SubtitleMediaPlayer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SvcVideoViewEngineTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Writes or removes the "core" key and commits synchronously before building the view, so the
     * new view sees the value; null removes the key.
     */
    private fun viewWithCore(core: Int?): SvcVideoView {
        val prefs = context.getSharedPreferences("vod_player", Context.MODE_PRIVATE).edit()
        if (core == null) prefs.remove("core") else prefs.putInt("core", core)
        prefs.commit()
        return SvcVideoView(context)
    }

    @Test
    fun engineFollowsTheSettingAndTrailersForceExo() {
        assertTrue(viewWithCore(1).createPlayer() is ExoMediaPlayer)
        assertTrue(viewWithCore(0).createPlayer() is SubtitleMediaPlayer)
        assertTrue(viewWithCore(2).createPlayer() is IjkMediaPlayerAdapter)
        // no setting: the resource default (ExoPlayer)
        assertTrue(viewWithCore(null).createPlayer() is ExoMediaPlayer)
        // the fragment forces ExoPlayer for trailers through tmpPlayer
        assertTrue(viewWithCore(0).apply { tmpPlayer = 1 }.createPlayer() is ExoMediaPlayer)
    }
}
