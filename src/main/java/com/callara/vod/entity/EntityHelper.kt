/*
 * Turns server data into this module's entities: filter JSON becomes FilterSet groups, a PAGE plus
 * one page of rows becomes a PageInfo, and AlbumBean records become FocusX entries. Filter titles
 * come from per-language displayName objects through the private helper. Parse errors are caught,
 * so callers still get a list back.
 */
package com.callara.vod.entity

import com.xyz.base.service.security.PAGE
import com.xyz.base.service.vod.bean.AlbumBean
import com.xyz.module.vod.album.Album
import java.util.Locale
import org.json.JSONObject

object EntityHelper {

    /**
     * 获取本地化字符串
     */
    private fun getLocalizeStringFromJsonObj(jsonObj: JSONObject): String {
        // Fallback order is the device language, then English, then the Chinese language code,
        // then the first key the iterator yields. For example, on a pt device
        // {"en":"Year","zh":"年份"} gives Year. An empty object makes next() throw, which apply
        // catches.
        var o = when {
            jsonObj.has(Locale.getDefault().language) -> jsonObj.getString(Locale.getDefault().language)
            jsonObj.has(Locale.ENGLISH.language) -> jsonObj.getString(Locale.ENGLISH.language)
            jsonObj.has(Locale.CHINA.language) -> jsonObj.getString(Locale.CHINA.language)
            else -> jsonObj.getString(jsonObj.keys().next())
        }

        return o
    }

    /**
     * Expects {"filter":[{type, displayName, items:[{displayName, val}]}]}. Groups and items keep
     * their JSON order.
     */
    fun apply(jsonData: String): List<FilterSet> {
        val listResult = ArrayList<FilterSet>()
        try {
            val objJson = JSONObject(jsonData)
            val filterJsonArray = objJson.getJSONArray("filter")
            val length = filterJsonArray.length()

            for (i in 0 until length) {
                val jsonSetObject = filterJsonArray.getJSONObject(i)
                val jsonObjectType = jsonSetObject.getString("type")
                FilterSet().run {
                    this.typeKey = jsonSetObject.getString("type")
                    this.items = arrayListOf()
                    }

                val filterSet = FilterSet()

                filterSet.typeKey = jsonSetObject.getString("type")
                filterSet.title = getLocalizeStringFromJsonObj(jsonSetObject.getJSONObject("displayName")) ?: ""
                    filterSet.items = arrayListOf()

                val itemsJsonArray = jsonSetObject.getJSONArray("items")

                val itemsCount = itemsJsonArray.length()

                for (j in 0 until itemsCount) {
                    val itemJsonObject = itemsJsonArray.getJSONObject(j)
                    val filterItem = FilterSet.FilterItem()
                    filterItem.title = getLocalizeStringFromJsonObj(itemJsonObject.getJSONObject("displayName")) ?: ""
                    filterItem.tagId = itemJsonObject.getString("val")
                    filterSet.items.add(filterItem)
                }

                // A group is added only after all of its items have parsed. On an exception the
                // list holds just the earlier complete groups, and the stack trace is printed.
                listResult.add(filterSet)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return listResult
    }

    /**
     * page 转换为 pageInfo,包含数据源data
     */
    fun <T> makePage(page: PAGE<*>, data: List<T>): PageInfo<T> {
        // Only the three counters come from page. The rows are the data argument, so the caller
        // must pass the rows that belong to that page.
        val pageInfo = PageInfo<T>()
        pageInfo.currentPage = page.pageNo   // 当前页数
        pageInfo.totalPage = page.pageCount  // 共页数
        pageInfo.totalCount = page.recCount  // 记录数
        pageInfo.data = data                   // 当前页数据的记录集
        return pageInfo
    }



    // contentType: 0 专辑, 1 主题
    fun toFocusXItem(list: List<AlbumBean>): List<FocusX> {
        val result = ArrayList<FocusX>()
        for (item in list) {
            // Entries whose contentType is neither 0 nor 1 are dropped, so the result can be
            // shorter than the input while keeping its order.
            when (item.contentType) {
                0 -> {
                    val album = Album.fromBean(item)
                    val focus = FocusX().apply {
                        this.isAlbum = true
                        this.data = album
                    }
                    result.add(focus)
                }

                1 -> {
                    val subjectFocus = FocusX().apply {
                        this.isAlbum = false
                        this.data = SubjectX().apply {
                            this.title = item.contentName          // 主题名称
                            this.poster = item.contentPosters     // 主题海报
                            this.subjectId = item.contentId       // 主题id
                            // Subjects built here carry no column, so columnId is fixed at 0.
                            this.columnId = 0
                        }
                    }
                    result.add(subjectFocus)
                }

            }
        }
        return result
    }

}
