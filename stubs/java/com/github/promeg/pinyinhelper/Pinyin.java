// Stand-in for TinyPinyin's com.github.promeg.pinyinhelper.Pinyin (tinypinyin is not served by the registry).
// Hands the lookup on to the served chinese-utils (com.luhuiguo:chinese-utils), which holds a pinyin table.
package com.github.promeg.pinyinhelper;

import com.luhuiguo.chinese.ChineseUtils;
import com.luhuiguo.chinese.pinyin.PinyinFormat;

import java.util.Locale;

public final class Pinyin {
    private Pinyin() {
    }

    public static boolean isChinese(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    /** The upper-case, toneless pinyin of a Chinese character; any other character as it is. */
    public static String toPinyin(char c) {
        if (!isChinese(c)) {
            return String.valueOf(c);
        }
        String pinyin = ChineseUtils.toPinyin(String.valueOf(c), PinyinFormat.TONELESS_PINYIN_FORMAT).trim();
        return pinyin.isEmpty() ? String.valueOf(c) : pinyin.toUpperCase(Locale.ROOT);
    }
}
