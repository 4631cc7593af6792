/*
 * Converts a string for display by replacing each Chinese character in the range U+4E00 to U+9FA5
 * with its lowercase Pinyin, capitalized and preceded by a space. Digits also get a leading space,
 * and other characters are kept unchanged. For example, "A1b" becomes "A 1b", and the final trim
 * removes the leading space.
 */
package com.xyz.module.vod.album

import com.github.promeg.pinyinhelper.Pinyin
import java.util.Locale

/**
 * Tested one character at a time, so containsMatchIn is true only for a single character inside
 * the range.
 */
private val pinyinRegex by lazy { """[\u4e00-\u9fa5]+""".toRegex() }

fun String.toPinyinString(): String {
    return buildString {
        toCharArray()
            .map {
                if (pinyinRegex.containsMatchIn(it.toString())) {
                    Pinyin.toPinyin(it).lowercase(Locale.getDefault())
                        .let { pinyin -> " ${pinyin.first().uppercaseChar()}${pinyin.substring(1)}" }
                } else if (it in '0'..'9') {
                    " $it"
                } else {
                    it.toString()
                }
            }
            .forEach {
                append(it)
            }
    }.trim()
}
