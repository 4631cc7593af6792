package com.xyz.base.voice.widget

import android.content.Context
import com.xyz.base.utils.Logger

/**
 * The recognizer prompt of the platform recognizer: also logs what it shows.
 */
class LoggingRecognizerDialog(context: Context) : RecognizerDialog(context) {
    override fun setText(text: String) {
        Logger.debug("Recognizer dialog >>> $text")
        super.setText(text)
    }

    override fun show() {
        Logger.debug("Recognizer dialog shown")
        super.show()
    }
}
