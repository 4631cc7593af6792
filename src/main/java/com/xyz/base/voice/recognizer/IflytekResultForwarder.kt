package com.xyz.base.voice.recognizer

import android.content.Context
import com.iflytek.cloud.RecognizerResult

class IflytekResultForwarder(private val onResult: (result: String) -> Unit, context: Context, context1: Context)
    : IflytekRecognizerListener(context1) {

    override fun parseResult(result: RecognizerResult?, isLast: Boolean): String {
        val parseResult = super.parseResult(result, isLast)

        // Only the final chunk reaches onResult. Earlier chunks are still returned.
        if (isLast) {
            onResult.invoke(parseResult)
        }

        return parseResult
    }

}
