package com.xyz.module.vod.bean

import java.io.Serializable

/** One entry of an episode's play-URL list (the JSON string VideoListBean.playUrlList). */
class PlayUrl(
    val contentType: String = "",
    val m3u8Url: String = ""
) : Serializable
