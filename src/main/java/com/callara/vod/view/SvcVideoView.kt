/*
 * A video surface view that chooses a playback engine, plays a URL and sizes itself from the
 * video's dimensions, a chosen aspect ratio and a scale mode. createPlayer picks the engine from
 * the "core" preference, which a non-null in-memory tmpPlayer overrides. play passes the URL
 * through ProxyStatsManager.getAgentedUrl and only starts and seeks inside its callback. Surface
 * callbacks record the holder and the surface size, changes to scaleMode or ratioMode request
 * layout, and onMeasure then combines them into an exact size.
 */
package com.callara.vod.view

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import com.callara.vod.player.ExoMediaPlayer
import com.callara.vod.player.ExtMediaPlayer
import com.callara.vod.player.IjkMediaPlayerAdapter
import com.callara.vod.player.ProxyStatsManager
import com.callara.vod.player.SubtitleMediaPlayer
import com.callara.vod.player.XyzVideoView
import com.callara.vodlib.R
import com.xyz.base.app.device.DeviceInfo
import com.xyz.module.support.backdoor.BackdoorWindow
import java.util.HashMap
import java.util.Locale

class SvcVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : XyzVideoView<ExtMediaPlayer>(context, attrs, defStyleAttr) {

    /**
     * Indexed by ratioMode 1 to 3; index 0 is never read, because ratioMode 0 uses the video's own
     * width and height.
     */
    private val ratios = floatArrayOf(1f, 4f / 3f, 16f / 9f, 7f / 3f)
    var currentUrl = ""
        private set
    var url = ""
        private set
    private val playerSp by lazy { context.getSharedPreferences("vod_player", Context.MODE_PRIVATE) }
    private var tmpPlayerValue: Int? = null

    /**
     * A value outside 1..6 is stored but leaves the play speed unchanged.
     */
    var speedMode = 3
        set(speedMode) {//播放速度
            field = speedMode
            when (speedMode) {
                1 -> setPlaySpeed(0.5f)
                2 -> setPlaySpeed(0.75f)
                3 -> setPlaySpeed(1.0f)
                4 -> setPlaySpeed(1.25f)
                5 -> setPlaySpeed(1.5f)
                6 -> setPlaySpeed(2.0f)
            }
        }
    /**
     *  0：原始尺寸
     *  1：等比缩放至全屏
     *  2：拉伸铺满
     *  3：等比裁剪铺满
     */
    @set:JvmName("setVideoScaleMode")
    var scaleMode = 2
        set(scaleMode) {
            field = scaleMode
            requestLayout()
        }

    /**
     *  0：原始
     *  1：4:3
     *  2：16:9
     *  3：7:3
     */
    @set:JvmName("setVideoRatioMode")
    var ratioMode = 0
        set(ratioMode) {
            field = ratioMode
            requestLayout()
        }

    /**
     * Stays 0 and keeps asking the player until it reports a nonzero width; after that the cached
     * value is returned until surfaceChanged overwrites it.
     */
    private var originalVideoWidth = 0
        get() {
            if (field == 0) {
                field = mediaPlayer?.videoWidth ?: 0
            }
            return field
        }

    var originalVideoHeight = 0
        get() {
            if (field == 0) {
                field = mediaPlayer?.videoHeight ?: 0
            }
            return field
        }
        private set

    val ratio: Float
        get() {
            return if (ratioMode == 0) {
                // For a 1920x1080 video this gives 1.777.
                1f * originalVideoWidth / originalVideoHeight
            } else {
                ratios[ratioMode]
            }
        }

    private var surfaceHolder: SurfaceHolder? = null

    val nextFrameNumber: Long
        get() {
            // Returns 0 when no surface was created yet, on the "m8sprow" model, when Surface has
            // no such method, or when the reflective call throws.
            if (surfaceHolder == null || DeviceInfo.model.equals("m8sprow", ignoreCase = true)) {
                return 0
            }
            try {
                val surface = surfaceHolder!!.surface
                val surfaceClazz = Surface::class.java
                // Scans the public methods first, so getMethod only runs where getNextFrameNumber
                // exists.
                for (method in surfaceClazz.methods) {
                    if (method.name == "getNextFrameNumber") {
                        val nextFrameNumberMethod = surfaceClazz.getMethod("getNextFrameNumber")
                        nextFrameNumberMethod.isAccessible = true
                        return (nextFrameNumberMethod.invoke(surface)) as Long
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        }

    val ratioVideoHeight: Int
        get() = originalVideoHeight

    /**
     * Width is derived from height, so with ratioMode 2 and a height of 720 the width is 1280.
     */
    val ratioVideoWidth: Int
        get() = (ratioVideoHeight * ratio).toInt()

    override fun createPlayer(): ExtMediaPlayer {
        // On builds whose fingerprint starts with "pop", a current URL ending in "mp4" forces the
        // Ijk adapter whatever the preference says.
        return if (DeviceInfo.buildFingerprint.lowercase(Locale.ROOT).startsWith("pop") && !TextUtils.isEmpty(currentUrl) && currentUrl.endsWith("mp4")) {
            IjkMediaPlayerAdapter()
        } else when (player) {
            1 -> ExoMediaPlayer(context)
            0 -> SubtitleMediaPlayer()
            else -> IjkMediaPlayerAdapter()
        }
    }

    init {
        isFocusable = false
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceHolder = holder
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // After this the callback is gone, so a later surface no longer updates
                // surfaceHolder or the size.
                holder.removeCallback(this)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                // The surface size replaces the cached video size, so the lazy getters stop
                // querying the player.
                originalVideoWidth = width
                originalVideoHeight = height
                requestLayout()
            }
        })
        // Both setters run here and each requests layout.
        scaleMode = 1//全屏
        ratioMode = 0//原始
    }

    /**
     * 播放直接指定位置
     *
     * @param url      地址
     * @param progress 播放进度
     */
    fun play(url: String, progress: Int) {
        // Stops only if an earlier play already resolved a URL.
        if (!TextUtils.isEmpty(currentUrl)) stopPlayback()
        this.url = url
        BackdoorWindow.sendToCurrent("Start to play >>> $progress, $url")
        // currentUrl changes, and playback starts and seeks, only once this callback runs.
        ProxyStatsManager.getAgentedUrl(url) { s ->
            currentUrl = s
            BackdoorWindow.sendToCurrent("Play started >>> $currentUrl")
            setVideoUriWithHeaders(Uri.parse(currentUrl), HashMap())
            startPlayback()
            // A progress of 1000 or less starts from the beginning.
            if (progress > 1000) seekTo(progress)
        }
    }

    override fun requestLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//布局过程中的请求延后到下一帧
            if (isInLayout) {
                // A request made during a layout pass is retried after 16 ms, roughly one frame.
                postDelayed({ requestLayout() }, 16)
                return
            }
        }
        super.requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        val boxScale = 1f * width / height
        val videoScale = 1f * ratioVideoWidth / ratioVideoHeight
        // Example: a 1920x1080 box (1.78) with a 7:3 video (2.33) takes this branch; scaleMode 1
        // keeps width 1920 and sets height to 1920 / 2.333 = 822, while scaleMode 3 keeps height
        // 1080 and widens to 2520.
        if (videoScale > boxScale) {//高狭
            when (scaleMode) {
                0 -> {
                    width = ratioVideoWidth
                    height = ratioVideoHeight
                }
                1 -> height = (width / ratio).toInt()
                2 -> {
                }
                3 -> width = (height * ratio).toInt()
            }
        } else {//宽短
            when (scaleMode) {
                0 -> {
                    width = ratioVideoWidth
                    height = ratioVideoHeight
                }
                1 -> width = (height * ratio).toInt()
                2 -> {
                }
                3 -> height = (width / ratio).toInt()
            }
        }
        // Falls back to the offered size when a mode produced 0, for example mode 0 before the
        // video size is known.
        if (height == 0) {
            height = MeasureSpec.getSize(heightMeasureSpec)
        }
        if (width == 0) {
            width = MeasureSpec.getSize(widthMeasureSpec)
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    /**
     * A non-null tmpPlayer wins; otherwise the stored "core" value is used, defaulting to the
     * vod_player resource. 0 selects SubtitleMediaPlayer, 1 Exo, anything else Ijk.
     */
    var player: Int
        get() = tmpPlayer
                ?: playerSp.getInt("core", resources.getInteger(R.integer.vod_player))
        set(player) {
            // Only writes the preference, so an active tmpPlayer still hides the new value.
            playerSp.edit().putInt("core", player).apply()
        }

    /**
     * Held in memory only and never persisted; setting null falls back to the preference.
     */
    var tmpPlayer: Int?
        get() = tmpPlayerValue
        set(tmpPlayer) {
            tmpPlayerValue = tmpPlayer
        }
}
