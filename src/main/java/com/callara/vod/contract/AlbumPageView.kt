/*
 * View contract for a subject page, notified when a subject item is selected; its companion opens
 * that page.
 */
package com.callara.vod.contract

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.SubjectInfo

interface AlbumPageView : MvpView {
    companion object ROUTER {
        fun open(context: Context?,album: Album) {
            // Routes to /vod/subject, passing the album as a Serializable extra under the key
            // album.
            ARouter.getInstance().build("/vod/subject")
                    .withSerializable("album",album)
                    .navigation(context)
        }
    }

    fun onItemSelected(subjectInfo: SubjectInfo)
}
