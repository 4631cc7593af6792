/*
 * Runs full-screen playback of one album, chosen through a companion property that launch() sets
 * before routing to "/album/player". onCreate reads the index and startWhat extras and attaches an
 * AlbumPlayerFragment to the PlayerContainer. Playback starts through startPlay once the container
 * is attached to a window. A subtitle listener closes the screen shortly after the player reports
 * it is hidden. Eight-key sequences on the remote open debug tools, and the interceptor and
 * BackdoorWindow are torn down in onDestroy. Back needs a second press within two seconds to exit.
 */
package com.callara.vod.ui.activity

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.callara.vod.VodAppState
import com.callara.vod.contract.SearchView
import com.callara.vod.player.PlayerTrackInfo
import com.callara.vod.player.ProxyStatsManager
import com.callara.vod.player.xyz.PlayerContainer
import com.callara.vod.player.xyz.VodPlayer.TrackListener
import com.callara.vod.ui.fragment.AlbumPlayerFragment
import com.callara.vodlib.R
import com.xyz.base.utils.Logger
import com.xyz.module.support.backdoor.BackdoorWindow
import com.xyz.module.support.backdoor.WindowInterceptor
import com.xyz.module.support.dialog.MessageDialog
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.vod.album.Album2

@Route(path = "/album/player")
class AlbumPlayerActivity : AppCompatActivity(), BackdoorWindow.AnchorProvider {

    /**
     * Lazy, so the lookup must happen after setContentView has inflated the layout.
     */
    private val playerContainerLazy: PlayerContainer by lazy {
        findViewById(R.id.fic_play)
    }

    private val playerContainer: PlayerContainer get() = playerContainerLazy

    /**
     * Main-looper handler that holds the delayed finish scheduled from onHidden.
     */
    private val handlerLazy: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val handler: Handler get() = handlerLazy


    /**
     * Time of the last back press that only showed the exit toast; 0 until the first such press.
     */
    private var lastBackPressTime: Long = 0

    private var confirmExit = false

    /**
     * 0 plays from episodes and 1 from trailers. Any other value makes startPlay set sources and
     * release without starting playback.
     */
    private var startWhat: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_player)
        // The index property is initialised to -1 at construction, so it is already set here even
        // though it is declared further down.
        index = intent.getIntExtra("index", -1)
        setConfirmExit(true)
        startWhat = intent.getIntExtra("startWhat", 0)
        Logger.log("----------------------------------------------------------------------------------")
        Logger.log("Start to play album")
        // currentAlbum is the companion property, set by launch() before navigation, so it may be
        // null if the screen is opened some other way.
        Logger.log("Album: ${currentAlbum?.name}, ${currentAlbum?.episodes?.size} positives, ${currentAlbum?.trailers?.size} trailers")
        Logger.log("Index: $index")
        Logger.log("StartWhat: $startWhat")
        Logger.log("----------------------------------------------------------------------------------")

        val player = AlbumPlayerFragment()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fic_play, player, "android_media_player")
            .commitNow()

        // The fragment is attached now: setSubtitleListener below builds its presenter, which needs its context.
        this.playerContainer.player = player
        // isAttachedToWindow exists only from KitKat. Otherwise, or if the view is not attached
        // yet, playback waits for the attach callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && playerContainer.isAttachedToWindow) {
            startPlay(false)
        } else {
            playerContainer.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                public override fun onViewAttachedToWindow(v: View) {
                    startPlay(false)
                }

                public override fun onViewDetachedFromWindow(v: View) {
                }
            })
        }
        player.setSubtitleListener(object : TrackListener {
            public override fun onTrackSelected(trackInfo: PlayerTrackInfo) {
            }

            public override fun onTrackListChanged(trackInfoList: List<PlayerTrackInfo>) {
            }

            public override fun onEpisodeSwitched(newEp: Album2.Episode?, currentPlay: Album2.Episode) {
            }

            public override fun onHidden() {
                // Clears any earlier pending finish, so only one finish runs, one second after the
                // latest hide.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ finish() }, 1000)
            }

            public override fun onTrackRemoved(trackInfo: PlayerTrackInfo) {
            }

            public override fun onTracksReset(trackInfoList: List<PlayerTrackInfo>) {
            }
        })

        // Each sequence is seven 0 keys followed by a final digit. A final 1 shows the proxy
        // dialog, 3 toggles the BackdoorWindow and 2 opens the player's tester dialog.
        val interceptor = WindowInterceptor.interceptActivity(this)
        interceptor.listenForKeySequence(
            intArrayOf(
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_1
            )
        ) { showDebugDialog() }
        interceptor.listenForKeySequence(
            intArrayOf(
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_3
            )
        ) {
            if (!BackdoorWindow.isShowingFor(this)) {
                BackdoorWindow.showFor(this, true)
            } else {
                BackdoorWindow.dismissFor(this)
            }
        }
        interceptor.listenForKeySequence(
            intArrayOf(
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_2
            )
        ) { player.showTvTesterDialog() }
        // Shows the BackdoorWindow 100 ms after creation, once the decor view can post.
        window.decorView.postDelayed(object : Runnable {
            public override fun run() {
                BackdoorWindow.showFor(this@AlbumPlayerActivity, false)
            }
        }, 100)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unhooks key interception and destroys the window so neither keeps a reference to this
        // finished activity.
        WindowInterceptor.unhookActivity(this)
        BackdoorWindow.destroyFor(this)
    }

    fun setConfirmExit(confirmExit: Boolean) {
        this.confirmExit = confirmExit
    }

    override fun onRestart() {
        super.onRestart()
        // On return from the stopped state, playback resumes and focus goes back to the container
        // so remote keys reach the player.
        playerContainer.resume()
        playerContainer.requestFocus()
    }

    private var index = -1
    /**
     * Sets the album as the source, then releases the current playback (passing restart) before
     * choosing what to play. For example, startWhat 0 with index 2 plays episodes[2], while index
     * -1 resumes. With startWhat 1, index -1 calls restart. A non-negative index must lie inside
     * the chosen list.
     */
    private fun startPlay(restart: Boolean) {
        // Local copy of the companion property, so the null check allows a smart cast.
        val currentAlbum = currentAlbum
        if (currentAlbum != null) {
            playerContainer.setSources(currentAlbum)
            playerContainer.release(restart)
            Logger.log("startPlay")
            when (startWhat) {
                0 -> if (index >= 0) {
                    playerContainer.playItem(currentAlbum.episodes[index])
                } else {
                    playerContainer.resume()
                }

                1 -> if (index >= 0) {
                    playerContainer.playItem(currentAlbum.trailers[index])
                } else {
                    playerContainer.restart()
                }
            }
            playerContainer.fullScreen = true
            playerContainer.requestFocus()
        }
    }

    public override fun onBackPressed() {
        if (confirmExit) {
            val now = System.currentTimeMillis()
            // Exits only within 2000 ms of the stored press. A first press at 10000 stores it and
            // toasts. A second press at 11500 passes the check (9500 < 10000). At 12500 it fails
            // (10500), so that press is stored and toasted again.
            if (now - 2000 < lastBackPressTime) {
                super.onBackPressed()
            } else {
                lastBackPressTime = now
                ToastHelper.makeText(this, R.string.double_confirm_to_exit, Toast.LENGTH_SHORT).show()
            }
        } else {
            super.onBackPressed()
        }
    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Search and voice keys are always consumed. The screen opens search and closes only when
        // voice jump is enabled.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_VOICE_ASSIST) {
            if (VodAppState.isVoiceJumpEnabled) {
                SearchView.ROUTER.openSearch(this)
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showDebugDialog() {
        val dialogBuilder = MessageDialog.create(this)
        dialogBuilder.setTitle("Proxy")
        // The port is taken after the first ':' of the proxy address, so "host:8080" gives "8080",
        // and an address without a colon is shown whole. With no last agented URL pair, the let
        // yields null and the string shows "null".
        dialogBuilder.setMessage(
            "Proxy: " + ProxyStatsManager.isProxyEnabled + "\n" +
                    ProxyStatsManager.lastAgentedUrl?.let { url ->
                        "${Uri.parse(url.first).authority} -> ${Uri.parse(url.second).authority}(${
                            ProxyStatsManager.proxyAddress.let {
                                it.substring(it.indexOf(":") + 1)
                            }
                        })"
                    } + "\n" + "bufferSum[${ProxyStatsManager.bufferSum}]" +
                    "  prepareSum[${ProxyStatsManager.prepareSum}]" +
                    "  seekSum[${ProxyStatsManager.seekSum}]"
        )
        dialogBuilder.addButton(object : MessageDialog.ButtonSpec<Button>() {
            override fun getLabel(context: Context?): String {
                // The label is computed from the proxy state when the dialog is built, so it names
                // the action that the click will take.
                return (if (ProxyStatsManager.isProxyEnabled) "Close" else "Open") + " Proxy"
            }

            override fun onClick(
                dialog: MessageDialog?,
                view: View?, spec: MessageDialog.ButtonSpec<*>?
            ) {
                dialog?.dismiss()
                // The dialog closes before the proxy state flips.
                ProxyStatsManager.enableProxy(!ProxyStatsManager.isProxyEnabled)
            }
        })
        dialogBuilder.addButton(object : MessageDialog.ButtonSpec<Button>() {
            override fun onClick(
                dialog: MessageDialog?,
                view: View?, spec: MessageDialog.ButtonSpec<*>?
            ) {
                val player = playerContainer.player
                // seekTo2(2000L) goes to the container's current player. The button is then
                // disabled for 2000 ms so repeated presses cannot stack.
                player.seekTo2(2000L)
                view?.isEnabled = false
                view?.postDelayed(object : Runnable {
                    public override fun run() {
                        view.isEnabled = true
                    }
                }, 2000)
            }

            override fun getLabel(context: Context?): String {
                return "Buffer"
            }
        })
        dialogBuilder.setCancelable(true)
        dialogBuilder.build().show()
    }

    /**
     * Anchors the BackdoorWindow to this activity's decor view.
     */
    override fun getAnchor(): View = this.window.decorView

    companion object {

        /**
         * Shared across all instances of this screen. It holds the album from the most recent
         * launch until it is set again.
         */
        private var currentAlbum: Album2? = null
        fun setCurrentAlbum(albumDetail: Album2?) {
            currentAlbum = albumDetail
        }

        /**
         * The defaults (index -1, startWhat 0) make startPlay resume the album rather than play a
         * specific episode. The album is stored before navigation because only the two integers
         * travel in the route.
         */
        fun launch(albumDetail: Album2, index: Int = -1, startWhat: Int = 0) {
            setCurrentAlbum(albumDetail)
            ARouter.getInstance()
                .build("/album/player")
                .withInt("index", index)
                .withInt("startWhat", startWhat)
                .navigation()
        }
    }
}
