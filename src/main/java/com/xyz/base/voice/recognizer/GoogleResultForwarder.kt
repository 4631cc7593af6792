/*
 * Hands each parsed Google result, empty text included, to a callback before the base listener
 * dismisses its dialog and reports.
 */
package com.xyz.base.voice.recognizer

import android.content.Context
import android.os.Bundle

class GoogleResultForwarder(private val onResult: (result: String) -> Unit, context: Context, context1: Context)
    : GoogleRecognizerListener(context1) {

    override fun parseResults(results: Bundle): String {
        val parseResults = super.parseResults(results)

        onResult.invoke(parseResults)

        return parseResults
    }

}
