/*
 * Data source that loads recommendation subject info for a given album as a Flowable.
 */
package com.callara.vod.contract

import io.reactivex.Flowable
import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.SubjectInfo

interface RecommendModel : Model {
    fun loadRecommendations(album: Album): Flowable<SubjectInfo>
}
