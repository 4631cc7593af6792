/*
 * Declares the player-core contract on top of PlayerControl. It covers listener setters for nine
 * kinds of events, the lifecycle calls, and four data-source overloads. Every listener callback
 * that has methods receives the player that raised the event as MediaPlayerApi. Each setter takes
 * a nullable listener.
 */
package com.xyz.module.play.core

import android.annotation.TargetApi
import android.content.Context
import android.net.Uri
import java.io.FileDescriptor

/**
 * 播放器内核接口定义。
 */
interface MediaPlayerApi : PlayerControl {

    /**
     * 设置准备监听。
     *
     * @param listener 准备监听接口
     */
    fun setOnPreparedListener(listener: OnPreparedListener?)

    /**
     * 设置完成监听。
     *
     * @param listener 完成监听
     */
    fun setOnCompletionListener(listener: OnCompletionListener?)

    /**
     * 设置字幕监听。
     *
     * @param listener 字幕监听
     */
    fun setOnSubtitleDataListener(listener: OnSubtitleDataListener?)

    /**
     * 设置信息事件监听。
     *
     * @param listener 信息事件监听
     */
    fun setOnInfoListener(listener: OnInfoListener?)

    /**
     * 设置文字提示监听。
     *
     * @param listener 文字提示监听
     */
    fun setOnTimedTextListener(listener: OnTimedTextListener?)

    /**
     * 设置错误监听。
     *
     * @param listener 错误监听接口
     */
    fun setOnErrorListener(listener: OnErrorListener?)

    /**
     * 设置缓冲更新监听。
     *
     * @param listener 缓冲更新监听接口
     */
    fun setOnBufferingUpdateListener(listener: OnBufferingUpdateListener?)

    /**
     * 设置移动监听。
     *
     * @param listener 移动监听接口
     */
    fun setOnSeekCompleteListener(listener: OnSeekCompleteListener?)

    /**
     * Sets the listener that is told the new video width and height.
     */
    fun setOnVideoSizeChangedListener(listener: OnVideoSizeChangedListener?)

    /**
     * 开始播放。
     */
    fun start()

    /**
     * 停止播放。
     */
    fun stop()

    /**
     * 暂停播放。
     */
    fun pause()

    /**
     * 重置配置。
     */
    fun reset()

    /**
     * 释放资源。
     */
    fun release()

    /**
     * 异步准备。
     */
    fun prepareAsync()

    /**
     * Data sources may be a file descriptor, a path string, or a Uri resolved through a Context.
     */
    fun setDataSource(fd: FileDescriptor)
    fun setDataSource(path: String)
    fun setDataSource(context: Context, uri: Uri)
    /**
     * Marked for API level 14 and above; headers go along with the Uri.
     */
    @TargetApi(14)
    fun setDataSource(context: Context, uri: Uri, headers: Map<String, String>)

    interface OnPreparedListener {
        fun onPrepared(mp: MediaPlayerApi)
    }


    interface OnCompletionListener {
        fun onCompletion(mp: MediaPlayerApi)
    }

    interface OnSeekCompleteListener {
        fun onSeekComplete(mp: MediaPlayerApi)
    }

    interface OnVideoSizeChangedListener {
        fun onVideoSizeChanged(mp: MediaPlayerApi, width: Int, height: Int)
    }

    interface OnBufferingUpdateListener {
        /**
         * Gets a percent value plus an extra integer for each buffering update.
         */
        fun onBufferingUpdate(mp: MediaPlayerApi, percent: Int, extra: Int)
    }

    interface OnErrorListener {
        fun onError(mp: MediaPlayerApi, what: Int, extra: Int): Boolean
    }

    /**
     * Has no methods, so nothing is called through this type as declared.
     */
    interface OnTimedTextListener

    interface OnInfoListener{
        fun onInfo(mp: MediaPlayerApi,what:Int,extra:Int):Boolean
    }

    /**
     * Has no methods, like OnTimedTextListener, so registering one delivers no callbacks through
     * this interface.
     */
    interface OnSubtitleDataListener
}
