package com.xyz.base.voice.widget

import android.content.Context
import android.view.View

/**
 * The recognizer prompt of iFlytek: the volume shows only through the microphone's level.
 */
class RecognizerIconDialog(context: Context) : RecognizerDialog(context) {
    init {
        waveLineView?.visibility = View.GONE
    }
}
