package com.xyz.module.play.core

import android.content.Context
import android.view.Surface
import android.view.SurfaceHolder

/**
 * 用于控制播放器行为的接口。
 */
interface PlayerControl {

    /**
     * 添加轨迹配置。
     *
     * @param trackInfo 轨迹配置
     */
    fun addTrack(trackInfo: TrackInfo)

    /**
     * 返回轨迹信息。
     *
     * @return 轨迹信息数组
     */
    fun getTrackInfo(): Array<TrackInfo>

    /**
     * 返回总时长。
     *
     * @return 时长
     */
    fun getDuration(): Long

    /**
     * 是否循环播放。
     *
     * @return 是否循环播放
     */
    fun isLooping(): Boolean

    /**
     * 设置循环模式。
     *
     * @param looping 是否循环
     */
    fun setLooping(looping: Boolean)

    /**
     * 是否播放中。
     *
     * @return 是否播放中
     */
    fun isPlaying(): Boolean

    /**
     * 跳转到指定位置。
     *
     * @param miliSeconds 目标位置
     */
    fun seekTo(miliSeconds: Long)

    /**
     * 设置视频播放Surface。
     *
     * @param surface 图像界面
     */
    fun setSurface(surface: Surface?)

    /**
     * 设置屏幕在播放中保持点亮。
     *
     * @param screenOn 点亮
     */
    fun setScreenOnWhilePlaying(screenOn: Boolean)

    /**
     * 设置播放速率。
     *
     * @param rate 播放速率
     */
    fun setPlaybackSpeed(rate: Float)

    /**
     * 设置唤醒锁模式。
     *
     * @param mode 唤醒锁模式
     */
    fun setWakeMode(context: Context, mode: Int)

    /**
     * 设置音频流类型。
     *
     * @param streamType 声音流
     */
    fun setAudioStreamType(streamType: Int)

    /**
     * 设置视频播放Surface Holder。
     *
     * @param sh 图像Holder
     */
    fun setDisplay(sh: SurfaceHolder?)

    /**
     * 返回音轨session id。
     *
     * @return session id
     */
    fun getAudioSessionId(): Int

    /**
     * 返回当前进度。
     *
     * @return 当前进度
     */
    fun getCurrentPosition(): Long

    /**
     * 返回视频的宽度。
     *
     * @return 视频播放区域宽度
     */
    fun getVideoWidth(): Int

    /**
     * 返回视频的高度。
     *
     * @return 视频播放区域高度
     */
    fun getVideoHeight(): Int

    /**
     * 设置音轨音量。
     *
     * @param leftVolume 左声道
     * @param rightVolume 右声道
     */
    fun setVolume(leftVolume: Float, rightVolume: Float)
}
