/*
 * Models one option in a video-on-demand filter menu as a type code plus a tag object, which may
 * be a product, column, channel, keyword string, or a group title paired with a JSON item or
 * FilterParam entry. Instances come only from the companion factories. getFilterVal, getName and
 * getTypeName each pick a branch by type and cast the tag to match. Display text is localized by
 * passing language-keyed JSON text to localize. Lookup errors in the getters fall back to an empty
 * string or the localized "All".
 */
package com.callara.vod.entity

import com.xyz.base.service.product.bean.FilterParam
import com.xyz.base.utils.TextUtils2.localize
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import com.xyz.module.vod.album.ProductInfo2
import com.xyz.module.vod.util.cast
import java.util.Locale
import org.json.JSONObject

/**
 * 筛选项标签
 * @param all 是否ALL类别
 */
class FilterItem private constructor(val type: Int, val tag: Any? = null, private val all: Boolean = false) {

    /**
     * "All" items always yield an empty value. For the others, any exception, such as getString
     * throwing when a JSON item has no "val" key, is turned into "" by getOrDefault.
     */
    fun getFilterVal(): String {
        if (all) {
            return ""
        }
        return runCatching {
            when (type) {
                PRODUCT -> cast<ProductInfo2>(tag)?.getProductKey()
                COLUMN -> cast<Column>(tag)?.id?.toString()
                CHANNEL -> cast<Channel>(tag)?.channelId?.toString()
                // A plain String tag comes from apply(key) and is its own value. Items from
                // applyList are Pair(title, JSONObject) and take the item's "val".
                CONTENT_TYPE, AREA, YEAR, KEY -> (tag as? String) ?: cast<Pair<String, JSONObject?>>(tag)?.second?.getString("val")
                else -> cast<Pair<String, FilterParam?>>(tag)?.second?.mcode

            } ?: ""
        }.getOrDefault("")
    }

    /**
     * runCatching is inline, so the return below exits getName itself. A null branch result or any
     * exception gives the localized "All".
     */
    fun getName(): String {
        return runCatching {

            if (all) {
                return getSTR_ALL()
            }

            (when (type) {
                PRODUCT -> cast<ProductInfo2>(tag)?.run { getName() }
                COLUMN -> cast<Column>(tag)?.run { name }
                CHANNEL -> cast<Channel>(tag)?.run { name }
                // The displayName object is turned back into JSON text so localize can choose the
                // current language, the same format the getSTR_ helpers build.
                CONTENT_TYPE, AREA, YEAR, KEY ->
                    (tag as? String) ?: cast<Pair<String, JSONObject?>>(tag)?.second?.getJSONObject("displayName")?.toString()?.localize()
                else -> cast<Pair<String, FilterParam?>>(tag)?.second?.title?.localize()
            }) ?: getSTR_ALL()
        }.getOrDefault(getSTR_ALL())
    }

    /**
     * For CONTENT_TYPE, AREA and YEAR the pair's first element was already resolved to the default
     * locale's language in applyList, so it is not localized again. KEY always shows the fixed
     * keyword label, even for KEY items built by applyList.
     */
    fun getTypeName(): String =
            when (type) {
                PRODUCT -> getSTR_PRODUCT()//"产品"
                COLUMN -> getSTR_COLUMN()//"栏目"
                CHANNEL -> getSTR_CHANNEL()//"频道"
                CONTENT_TYPE, AREA, YEAR -> cast<Pair<String, Any>>(tag)?.first
                KEY -> getSTR_KEY()//"关键词"
                else -> cast<Pair<String, Any>>(tag)?.first.localize()

            } ?: ""



    /**
     * Builds the name and value through the getters, so printing an item runs the localization.
     */
    override fun toString(): String {
        return "FilterItem(type=$type, tag=$tag, name=${getName()}, filterVal=${getFilterVal()})"
    }

    companion object {
        /**
         * Any type value outside 0 to 6, including the mcode hash codes from apply(filterParam),
         * uses the else branch in the getters.
         */
        const val PRODUCT: Int = 0
        const val COLUMN: Int = 1
        const val CHANNEL: Int = 2
        const val CONTENT_TYPE = 3
        const val AREA = 4
        const val YEAR = 5
        const val KEY = 6


        /**
         * Builds a language-to-text JSON on every call and hands it to localize.
         */
        private fun getSTR_PRODUCT(): String {
            val product = JSONObject()
            product.put("zh", "产品")
            product.put("en", "Product")
            product.put("pt", "Produtos")
            product.put("es", "Producto")
            return product.toString().localize()
        }



        private fun getSTR_COLUMN(): String {
            val column = JSONObject()
            column.put("zh", "栏目")
            column.put("en", "Column")
            column.put("pt", "Coluna")
            column.put("es", "Columna")
            return column.toString().localize()
        }

        private fun getSTR_CHANNEL(): String {
            val channel = JSONObject()
            channel.put("zh", "频道")
            channel.put("en", "Channel")
            channel.put("pt", "Canal")
            channel.put("es", "Canal")
            return channel.toString().localize()
        }

        private fun getSTR_ALL(): String {
            val all = JSONObject()
            all.put("zh", "全部")
            all.put("en", "All")
            all.put("pt", "Todos")
            all.put("es", "Todo")
            return all.toString().localize()
        }
        private fun getSTR_KEY(): String {
            val key = JSONObject()
            key.put("zh", "关键词")
            key.put("en", "Keyword")
            key.put("pt", "Palavra chave")
            key.put("es", "Palabra clave")
            return key.toString().localize()
        }


        /**
         * With the all flag set, the tag is ignored by getFilterVal and getName but is still used
         * by getTypeName.
         */
        fun all(type: Int, tag: Any? = null): FilterItem = FilterItem(type, tag, true)

        fun apply(product: ProductInfo2): FilterItem = FilterItem(PRODUCT, product, false)
        fun apply(column: Column): FilterItem = FilterItem(COLUMN, column, false)
        fun apply(channel: Channel): FilterItem = FilterItem(CHANNEL, channel, false)
        fun apply(key: String): FilterItem = FilterItem(KEY, key, false)
        /**
         * Entries are sorted by their sort field, and each is paired with the group title, using
         * "" when the title is null. A null pramlist gives an empty list.
         */
        fun apply(filterParam: FilterParam): List<FilterItem> {
            return filterParam.pramlist?.sortedBy { it.sort }?.map { FilterItem(filterParam.mcode.hashCode(), (filterParam.title ?: "") to it, false) } //这里mcode中的String会在这里变成Int
                ?: emptyList()
        }

        fun applyList(json: String): List<FilterItem> {
            val listResult = ArrayList<FilterItem>()
            val objJson = JSONObject(json)
            val filterJsonArray = objJson.getJSONArray("filter")
            val length = filterJsonArray.length()
            for (i in 0 until length) {
                val jsonSetObject = filterJsonArray.getJSONObject(i)

                // Unrecognised type strings fall to 6, which is KEY. For example, a group with
                // type "AREA" and two items gives two FilterItems with type 4.
                val type = when (jsonSetObject.getString("type")) {
                    "CONTENT_TYPE" -> 3   // 内容类型
                    "AREA" -> 4           // 地区
                    "YEAR" -> 5           // 年份
                    else -> 6 //其他
                }

                // getString throws if displayName has no key for the default locale's language.
                // This method has no runCatching, so the exception reaches the caller.
                val title = jsonSetObject.getJSONObject("displayName").getString(Locale.getDefault().language)
                val itemsJsonArray = jsonSetObject.getJSONArray("items")

                val itemsCount = itemsJsonArray.length()
                for (j in 0 until itemsCount) {
                    val itemJsonObject = itemsJsonArray.getJSONObject(j)
                    // Every item in every group becomes its own FilterItem, and all groups are
                    // flattened into one list in JSON order.
                    listResult.add(FilterItem(type, title to itemJsonObject, false))
                }

            }
            return listResult
        }
    }
}
