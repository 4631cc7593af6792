/*
 * Resolves a localized text from JSON holding per-locale translations, either an array of
 * locale/str objects or a flat object keyed by locale. pickLocalized turns the text into an
 * ordered key-to-text map with parseLocaleMap, then tries each requested locale through
 * selectLocaleValue's chain of looser key matches, falling back to a default.
 */
package com.xyz.base.utils.TextUtils2

import android.os.Build

import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stops at the first element the block accepts and reports whether that element is non-null, so a
 * matching null gives false.
 */
inline fun <T> Iterable<T>.containsMatching(block: (T) -> Boolean): Boolean {
    for (element in this) if (block(element)) return element != null
    return false
}

/**
 * Flushing before reading the buffer makes sure bytes still held by the object stream are
 * included.
 */
@Synchronized
fun Serializable.serialize(): ByteArray {
    val bos = ByteArrayOutputStream()
    val oos = ObjectOutputStream(bos)
    oos.writeObject(this)
    oos.flush()
    return bos.toByteArray()
}

/**
 * Tries keys from strictest to loosest, ignoring case, and returns the first hit's value: full tag
 * (API 21+), language-country, country, script, bare language, then keys ending with the country,
 * containing the script, or starting with the language. For zh_TW with keys zh-hk, zh-TW and zh,
 * the first step already picks zh-TW.
 */
private fun Map<String, String>.selectLocaleValue(locale: Locale): String? {
    return toList().run {
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            firstOrNull {
                it.first.equals(locale.toLanguageTag(), ignoreCase = true)
            }
        } else {
            null
        }) ?: firstOrNull {
            it.first.equals(locale.languageTag(), ignoreCase = true)
        } ?: firstOrNull {
            it.first.equals(locale.country, ignoreCase = true)
        } ?: (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && locale.script.isNotBlank()) {
            firstOrNull {
                it.first.equals(locale.script, ignoreCase = true)
            }
        } else {
            null
        }) ?: firstOrNull {
            it.first.equals(locale.language, ignoreCase = true)
        } ?: (if (locale.country.isNotBlank()) {
            firstOrNull {
                it.first.endsWith(locale.country, ignoreCase = true)
            }
        } else {
            null
        }) ?: (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && locale.script.isNotBlank()) {
            firstOrNull {
                it.first.contains(locale.script, ignoreCase = true)
            }
        } else {
            null
        }) ?: (if (locale.language.isNotBlank()) {
            firstOrNull {
                it.first.startsWith(locale.language, ignoreCase = true)
            }
        } else {
            null
        })
    }?.second
}

/**
 * Gives language-country such as en-US, or the language alone when no country is set.
 */
fun Locale.languageTag(): String = if (country.isNotBlank()) {
    "$language-$country"
}else{
    language
}

/**
 * @receiver 本地化兜底
 */
fun String?.localize(defaultValue: String? = this, vararg lans: String): String {
    // Each code becomes the language of a new Locale; with no codes pickLocalized's default locale
    // list applies, and a null result falls back to defaultValue, then to empty text.
    return if (lans.isEmpty()) {
        pickLocalized(defaultValue)
    } else {
        pickLocalized(defaultValue, *lans.map {
            Locale(it)
        }.toTypedArray())
    } ?: defaultValue ?: ""
}

fun String?.pickLocalized(
    defaultValue: String? = this,
    vararg arrayOfLocales: Locale = listOf(
        Locale.getDefault(),
        Locale("en"),
        Locale("zh"),
        Locale("first")
    ).toTypedArray()
): String? {
    val table = parseLocaleMap()
    for (locale in arrayOfLocales) {
        // the pseudo-locale "first" picks the first parsed value
        if (locale.language == "first") {
            // This returns at once, even null for an empty table, so later locales and
            // defaultValue are not reached.
            return table.values.firstOrNull()
        }
        // A stored text "null", which is what a JSON null turns into, is skipped so the next
        // locale is tried.
        table.selectLocaleValue(locale)?.takeIf {
            it != "null"
        }?.let { return it }
    }
    return defaultValue
}

fun <T, R> Iterable<T>.returnFirstNotNull(block: (Int, T) -> R?): R? {
    forEachIndexed { index, item ->
        block(index, item)?.let { return it }
    }
    return null
}

/**
 * 解析多语言
```json
[
    {
        "locale": "en",
        "str": "Spanish Translation"
    },
    {
        "locale": "es",
        "str": "Spanish Translation"
    },
    {
        "locale": "tr",
        "str": "Turkish Translation"
    }
]
```
or
```json
{
    "en": "Spanish Translation",
    "es": "Spanish Translation",
    "tr": "Turkish Translation"
}
```
 */
private fun String?.parseLocaleMap(): Map<String, String> {
    val result = linkedMapOf<String, String>()
    // Text that is not a JSON array yields an empty array and skips the loop; both formats are
    // always tried.
    runCatching {
        JSONArray(this)
    }.getOrNull().let {
        (it ?: JSONArray())
    }.let { array ->
        for (index in 0 until array.length()) {
            runCatching {
                array.getJSONObject(index)
            }.getOrNull().let {
                it ?: JSONObject()
            }.also {
                if (it.has("locale") && it.has("str")) {
                    it.get("str").let { str ->
                        val locale = it.getString("locale")
                        // A non-empty str array holds variants: bracketed text with 港 goes under
                        // locale-hk, with 台 under locale-TW, later ones overwriting, and the first
                        // other entry under the plain locale.
                        if (str is JSONArray && str.length() > 0) {
                            for (index2 in 0 until str.length()) {
                                val entry = str[index2].toString()

                                when {
                                    entry.contains("([(\\[].*[港].*[)\\]])".toRegex()) -> result.put(
                                        "${locale}-hk",
                                        entry
                                    )
                                    entry.contains("([(\\[].*[台].*[)\\]])".toRegex()) -> result.put(
                                        "${locale}-TW",
                                        entry
                                    )
                                    else -> if (!result.containsKey(locale)) {
                                        result.put(locale, entry)
                                    }
                                }
                            }
                        } else {
                            // Any other str, an empty array included, is stored as its text,
                            // replacing an earlier value for that locale.
                            result.put(locale, str.toString())
                        }
                    }
                }
            }
        }
    }

    // Keys from the object form are added last and overwrite any same key from the array form.
    runCatching {
        JSONObject(this)
    }.getOrNull().let {
        (it ?: JSONObject())
    }.also { json ->
        json.keys().forEach { key ->
            json.get(key)?.toString()?.also {
                result.put(key, it)
            }
        }
    }

    return result
}

fun Any?.isNotNull(): Boolean = this != null

fun Any?.isNull(): Boolean = this == null
