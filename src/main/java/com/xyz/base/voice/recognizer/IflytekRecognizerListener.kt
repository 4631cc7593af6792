/*
 * Drives a recognition dialog from iFlytek speech callbacks and reports outcomes through the
 * inherited VoiceReporter. Speech start and event 22002 show the dialog, volume updates set its
 * level, and speech end, errors and the last result chunk dismiss it. Every result chunk passes
 * through the overridable parseResult, but only the last is reported, as success or empty success,
 * while errors are reported as failures carrying code and description.
 */
package com.xyz.base.voice.recognizer

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.xyz.base.utils.Logger
import com.xyz.base.voice.R
import com.xyz.base.voice.audio.IatResultCombiner
import com.xyz.base.voice.recognizer.strategy.RecognizerStrategy.RecognizerType
import com.xyz.base.voice.widget.RecognizerIconDialog
import com.xyz.module.support.toast.ToastHelper
import kotlin.math.roundToInt

open class IflytekRecognizerListener(val context: Context) : VoiceReporter(), RecognizerListener {

    /**
     * Built on first access, so callbacks that never touch the dialog never create it; cancelling
     * it cancels this listener.
     */
    val dialog: RecognizerIconDialog by lazy {
        RecognizerIconDialog(context).apply {
            setOnCancelListener {
                this@IflytekRecognizerListener.cancel()
            }
        }
    }

    override fun onBeginOfSpeech() {
        Logger.debug("onBeginOfSpeech")
        dialog.show()
        dialog.setTextResource(R.string.recognizer_begin)
    }

    override fun onEndOfSpeech() {
        Logger.debug("onEndOfSpeech")
        dialog.setTextResource(R.string.recognizer_end)
        dialog.dismiss()
        super.resetStartTime()
    }

    override fun onError(error: SpeechError) {
        Logger.debug("onError >>> $error")
        dialog.dismiss()

        val context = context
        if (context is Activity) {
            // The toast appears only when the context is an Activity, but the failure is reported
            // either way.
            context.runOnUiThread { ToastHelper.makeText(context, "error ${error.errorCode}", Toast.LENGTH_SHORT).show() }
        }
        reportOutcome(context, RecognizerType.IFLYTEK, "${error.errorCode}-${error.errorDescription}", ResultState.FAIL)
    }

    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, params: Bundle?) {
        Logger.debug("onEvent >>> $eventType, $arg1, $arg2, $params")
        // event 22002 brings the prompt back
        if (eventType == 22002) {
            dialog.show()
            dialog.setTextResource(R.string.recognizer_begin)
        }
    }

    override fun onResult(result: RecognizerResult?, isLast: Boolean) {
        Logger.debug("onResult >>> $result, $isLast")

        // This runs for every chunk, not just the last. Only the last chunk is reported and
        // closes the dialog.
        val parse = parseResult(result, isLast)
        if (!isLast) return

        if (parse.isEmpty()) {
            reportOutcome(context, RecognizerType.IFLYTEK, parse, ResultState.SUCCESS_EMPTY)
        } else {
            reportOutcome(context, RecognizerType.IFLYTEK, parse, ResultState.SUCCESS)
        }
        dialog.dismiss()
    }

    override fun onVolumeChanged(volume: Int, bs: ByteArray?) {
        Logger.debug("onVolumeChanged >>> $volume, ${bs?.size}")
        // Scales volume so that 30 maps to 10000; for example, 15 gives 15 / 30 * 10000 = 5000.
        dialog.level = (volume.toFloat() / 30 * 10000).roundToInt()
    }

    /**
     * A null result yields an empty string, which onResult reports as SUCCESS_EMPTY.
     */
    open fun parseResult(result: RecognizerResult?, isLast: Boolean): String = result?.let { IatResultCombiner.combine(it) } ?: ""
}
