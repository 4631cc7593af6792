package com.xyz.base.voice.audio

import com.iflytek.cloud.RecognizerResult
import org.json.JSONObject

/**
 * Joins the words of iFlytek's JSON results ({"sn":1,"ws":[{"cw":[{"w":"..."}]}]}) in sentence
 * order. A sentence number seen again replaces its earlier text.
 */
object IatResultCombiner {
    private val sentences = sortedMapOf<Int, String>()

    fun combine(result: RecognizerResult): String {
        val json = JSONObject(result.resultString ?: "{}")
        val words = json.optJSONArray("ws")
        val text = StringBuilder()
        for (i in 0 until (words?.length() ?: 0)) {
            val candidates = words!!.getJSONObject(i).optJSONArray("cw") ?: continue
            if (candidates.length() > 0) text.append(candidates.getJSONObject(0).optString("w"))
        }
        synchronized(sentences) {
            sentences[json.optInt("sn", sentences.size + 1)] = text.toString()
            return sentences.values.joinToString("")
        }
    }

    fun clear() {
        synchronized(sentences) { sentences.clear() }
    }
}
