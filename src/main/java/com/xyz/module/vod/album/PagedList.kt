/*
 * Wraps a PAGE result so callers read its content as a typed list and step through pages. The
 * factory stores a converter that first casts each raw entry to the source type and then converts
 * it. The items property reapplies that converter on every read. PageInfo2 holds a page number and
 * size, and nextPage derives the following one from the wrapped page's position or returns null
 * after the last page.
 */
package com.xyz.module.vod.album

import com.xyz.base.service.security.PAGE
import java.io.Serializable

class PagedList<DATA> private constructor(
    private val page: PAGE<*>,
    private val convert: (Any) -> DATA
) : Serializable {

    val items: List<DATA>
        get() = (page.pageContent as List<Any>).map(convert)

    val recordCount: Int
        get() = page.recCount

    val pageCount: Int
        get() = page.pageCount

    fun currentPage(): PageInfo2 = PageInfo2(page.pageNo, page.pageSize)

    fun nextPage(): PageInfo2? =
        currentPage().let { current ->
            val pageCount = pageCount
            // Example: pageNo 3 with pageCount 3 gives null, pageNo 2 gives PageInfo2(3, size),
            // and a pageCount of 0 always gives null.
            if (current.num >= pageCount) {
                null
            } else {
                current.next()
            }
        }

    companion object PagedListFactory : Serializable {
        fun <FROM, TO> create(page: PAGE<FROM>, convert: (FROM) -> TO): PagedList<TO> =
            PagedList(page) { convert.invoke(it as FROM) }
    }

    class PageInfo2(val num: Int, val size: Int) {

        fun next(): PageInfo2 = PageInfo2(num + 1, size)
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PageInfo2) return false

            if (num != other.num) return false
            if (size != other.size) return false

            return true
        }

        override fun hashCode(): Int {
            var result = num
            result = 31 * result + size
            return result
        }

        override fun toString(): String {
            return "Page(num=$num, size=$size)"
        }


        companion object PageInfoFactory {
            /**
             * Default request when none is given: page 1 with 100 entries.
             */
            private val DEFAULT: PageInfo2 = PageInfo2(1, 100)

            fun getDefault(): PageInfo2 = DEFAULT
        }
    }
}
