/*
 * Hosts a VodPlayer inside a focusable container, forwarding playback, episode and album calls to
 * whichever player is assigned and turning remote-control keys into player actions. Setting
 * fullScreen to true saves the current layout params and translation, resizes the view to the
 * display's real size, shifts it back by its ancestors' offsets and locks D-pad focus on itself.
 * Setting it to false restores the saved values. Key handling beyond the base class happens only
 * while fullScreen is true, and both directions of the toggle also notify the player and switch
 * the focus frame.
 */
package com.callara.vod.player.xyz

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.callara.vodlib.R
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.module.vod.album.Album2

class PlayerContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FocusableItemContainer(context, attrs, defStyleAttr) {
    /**
     * Saved by the last true assignment to fullScreen and put back on the next false one, so
     * leaving full screen relies on having entered it first.
     */
    private var originalLayoutParams: ViewGroup.LayoutParams? = null
    private var originalTranslationX: Float = 0.0f
    private var originalTranslationY: Float = 0.0f
    var fullScreen = false
        set(value) {
            field = value
            if (value) {
                originalLayoutParams = layoutParams
                originalTranslationX = translationX
                originalTranslationY = translationY
                val currentScreenX = getScreenX()
                val currentScreenY = getScreenY()
                // Width and height come from the real display size, or from the px1920 and px1080
                // dimensions on older releases.
                layoutParams = ConstraintLayout.LayoutParams(currentScreenX, currentScreenY)
                // Sum the offsets of all ancestors so the view covers the whole screen
                var mmParent = parent
                var scrollX = 0
                var scrollY = 0
                // Only the ancestors' left and top are summed, not this view's own; e.g. a parent
                // at left 100 inside one at left 50 gives translationX -150.
                while (mmParent is ViewGroup) {
                    scrollX += mmParent.left
                    scrollY += mmParent.top
                    mmParent = mmParent.parent
                }
                translationX = (-scrollX).toFloat()
                translationY = (-scrollY).toFloat()
                // Pointing every next-focus id at itself keeps D-pad navigation on this view while
                // in full screen.
                nextFocusDownId = id
                nextFocusUpId = id
                nextFocusLeftId = id
                nextFocusRightId = id
                bringToFront()
                requestFocus()
            } else {
                layoutParams = originalLayoutParams
                translationX = originalTranslationX
                translationY = originalTranslationY
                // The next-focus ids are set to 0 rather than to values saved on entry.
                nextFocusDownId = 0
                nextFocusUpId = 0
                nextFocusLeftId = 0
                nextFocusRightId = 0
            }

            // Runs for both directions; the focus frame is hidden in full screen and shown
            // otherwise.
            player.setFullScreenMode(value)
            enableFocusFrame(!value)
        }

    init {
        // The container takes focus only when no descendant wants it, and a click toggles playback
        // on the current player.
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
        setOnClickListener { player.togglePlay() }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun getScreenX(): Int {
        val outSize = Point()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // getRealSize fills both coordinates; this method keeps only x, and getScreenY repeats
            // the call to keep y.
            display.getRealSize(outSize)
        } else {
            outSize.x = resources.getDimension(R.dimen.px1920).toInt()
        }
        return outSize.x
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun getScreenY(): Int {
        val outSize = Point()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(outSize);
        } else {
            outSize.y = resources.getDimension(R.dimen.px1080).toInt()
        }
        return outSize.y
    }

    /**
     * Starts as an EmptyPlayer instance, so every forwarded call, including the one in the
     * fullScreen setter, reaches that object until a real player is assigned.
     */
    var player: VodPlayer = EmptyPlayer()

    fun release(keepHistory: Boolean) {
        // The keep-history flag is handed to the player before stop is called.
        player.setKeepHistory(keepHistory)
        player.stop()
    }

    fun resume() {
        player.resume()
    }


    fun restart() {
        player.restart()
    }


    fun playItem(item: Album2.Episode) {
        player.switchPlay(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Outside full screen every key goes straight to the base class; inside, the player's
        // boolean decides, and false still falls through to super. Left and rewind call
        // seekStep(0), while right and fast-forward call seekStep(1).
        return (if (fullScreen) when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND ->
                player.seekStep(0)
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ->
                player.seekStep(1)
            else -> false
        } else false) || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // On release, the same left/right and rewind/fast-forward keys call fastSeek, after
        // seekStep ran on the press.
        return (if (!fullScreen) false else when (keyCode) {
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_DPAD_CENTER -> player.togglePlay()
            // Menu flips the current visibility, whereas DPAD_DOWN always asks for the menu to be
            // shown.
            KeyEvent.KEYCODE_MENU -> player.toggleMenu(!player.isMenuShowing())
            KeyEvent.KEYCODE_MEDIA_NEXT -> player.playNextEpisode()
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> player.playPreviousEpisode()
            KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK, KeyEvent.KEYCODE_F3 -> player.showEpisodes()
            KeyEvent.KEYCODE_DPAD_DOWN -> player.toggleMenu(true)
            KeyEvent.KEYCODE_INFO, KeyEvent.KEYCODE_F5 -> player.showInfo()
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ->
                player.fastSeek()
            KeyEvent.KEYCODE_F4 ->
                player.cycleSpeed()
            else -> false
        }) || super.onKeyUp(keyCode, event)
    }

    fun setEpisodesSet(episodesSet: List<List<Album2.Episode>>) {
        player.setEpisodes(episodesSet)
    }

    fun setSources(sources: Album2) {
        player.setAlbum(sources)
    }
}
