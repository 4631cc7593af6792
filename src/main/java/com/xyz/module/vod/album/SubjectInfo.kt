/*
 * Presents a SubjectBean's name, description, background images and content entries to callers.
 * Each content entry is turned into an Album together with the album supplied when the object was
 * created. The name and description are localized before they are returned.
 */
package com.xyz.module.vod.album

import com.xyz.base.service.vod.bean.SubjectBean
import com.xyz.base.utils.TextUtils2.localize

class SubjectInfo private constructor(private val subject: SubjectBean, private val defaultAlbum: Album) {

    fun getAlbums(): List<Album> {
        return subject.subjectContentList?.map {
            // Sets the flag on the bean entry itself before conversion; a null content list yields
            // an empty list.
            it.isAlbum = 0
            Album.fromBeanWithAlbum(it, defaultAlbum)
        } ?: emptyList()
    }

    fun getBgImages(): String {
        return subject.subjectBgimages
    }

    fun getSubjectName(): String? {
        return subject.subjectName.localize()
    }

    fun getSubjectDesc(): String? {
        return subject.subjectDesc.localize()
    }

    companion object SubjectInfoFactory {
        fun create(subjectBean: SubjectBean, album: Album): SubjectInfo {
            return SubjectInfo(subjectBean, album)
        }
    }
}
