/*
 * Reports through the base listener first, then passes any non-null recognized text, empty
 * included, to the callback.
 */
package com.xyz.base.voice.recognizer

import android.content.Context

class OwnResultForwarder(private val onResult: (result: String) -> Unit, context: Context, context1: Context)
    : OwnRecognizerListener(context1) {

    override fun onSpeechRecognized(text: String?, isLast: Boolean) {
        super.onSpeechRecognized(text, isLast)

        text?.let {
            onResult.invoke(text)
        }
    }

}
