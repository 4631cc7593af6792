/*
 * Mutable holder for one filter group that EntityHelper.apply fills: its key, its title and its
 * entries.
 */
package com.callara.vod.entity

class FilterSet {
    lateinit var typeKey: String
    lateinit var title: String
    var items: MutableList<FilterItem> = ArrayList()

    /**
     * toString reads the lateinit title, so it throws until title is set.
     */
    override fun toString(): String {
        return "FilterSet{" +
                "title='" + title + '\'' +
                ", itemList=" + items +
                '}'
    }

    class FilterItem {
        lateinit var title: String
        lateinit var tagId: String

        override fun toString(): String {
            return "Tag{" +
                    "title='" + title + '\'' +
                    '}'
        }

    }

}
