/*
 * Drives a recognizer dialog from Android SpeechRecognizer callbacks and turns each final outcome
 * into a usage report. Lifecycle callbacks show, update and dismiss the lazily built dialog. Both
 * onResults and onError end in reportOutcome, and onEndOfSpeech first resets the inherited start
 * time, so the reported duration runs from end of speech to outcome. Subclasses can override
 * errorMessage and parseResults to change how error codes and result bundles become text.
 */
package com.xyz.base.voice.recognizer

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.Toast
import com.xyz.base.utils.Logger
import com.xyz.base.voice.R
import com.xyz.base.voice.recognizer.strategy.GoogleRecognizer
import com.xyz.base.voice.recognizer.strategy.RecognizerStrategy.RecognizerType
import com.xyz.base.voice.widget.LoggingRecognizerDialog
import com.xyz.module.support.toast.ToastHelper

open class GoogleRecognizerListener(val context: Context) : VoiceReporter(), RecognitionListener, GoogleRecognizer.GoogleListener {

    /**
     * Built on first use, so no dialog exists until a callback touches it. Cancelling clears its
     * text and makes the wave view visible again, then asks the shared recognizer to cancel
     * through VoiceReporter.cancel.
     */
    private val dialog: LoggingRecognizerDialog by lazy {
        LoggingRecognizerDialog(context).apply {
            setOnCancelListener {
                setText("")
                waveLineView?.apply { visibility = View.VISIBLE }
                this@GoogleRecognizerListener.cancel()
            }
        }
    }

    ////  RecognitionListener  /////
    override fun onBeginningOfSpeech() {
    }

    override fun onBufferReceived(buffer: ByteArray) {
    }

    override fun onNoSpeech() {
        dialog.dismiss()
    }

    override fun onEndOfSpeech() {
        // Moves the dialog into its end and recognizing states. resetStartTime comes last so the
        // reported duration counts from this point.
        dialog.setTextResource(R.string.recognizer_end)
        dialog.waveLineView?.stopAnim()
        dialog.showEndRecognizing()
        dialog.showRecognizing()
        super.resetStartTime()
    }

    override fun onError(errorCode: Int) {
        val errorMessage = errorMessage(errorCode)
        val cnt = context
        // A busy recognizer gets no toast. A toast is only possible when the context is an
        // Activity, because it is posted through runOnUiThread.
        if (cnt is Activity && errorCode != SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
            cnt.runOnUiThread { ToastHelper.makeText(context, "error $errorMessage", Toast.LENGTH_SHORT).show() }
        }
        dialog.hideWave()
        dialog.dismiss()
        Logger.debug("onError >>> $errorCode -> ${errorMessage(errorCode)}")
        // Failures are reported with the localized message as the result text, and VoiceReporter
        // prefixes that text with a bar.
        reportOutcome(context, RecognizerType.GOOGLE, errorMessage, ResultState.FAIL)
    }

    override fun onEvent(eventType: Int, params: Bundle?) {
        Logger.debug("onEvent >>> $eventType, $params")
    }

    override fun onPartialResults(partialResults: Bundle?) {
        // Any partial result closes the dialog; the partial text itself is neither read nor
        // reported.
        dialog.hideWave()
        dialog.dismiss()
    }

    override fun onReadyForSpeech(params: Bundle) {
        Logger.debug("onReadyForSpeech >>> $params")
        dialog.show()
        dialog.showBeginRecognizing()
    }

    override fun onResults(results: Bundle) {

        // Parsed before the dialog closes, so a subclass override of parseResults runs ahead of
        // both dismissal and reporting.
        val parseResults = parseResults(results)

        dialog.hideWave()
        dialog.dismiss()

        // An empty top hypothesis is reported as SUCCESS_EMPTY, anything else as SUCCESS.
        if (parseResults.isEmpty()) {
            reportOutcome(context, RecognizerType.GOOGLE, parseResults, ResultState.SUCCESS_EMPTY)
        } else {
            reportOutcome(context, RecognizerType.GOOGLE, parseResults, ResultState.SUCCESS)
        }
        Logger.debug("onResults >>> $results")
    }

    override fun onRmsChanged(rmsdB: Float) {
        // Scales the value so that 40 maps to 100: rmsdB 10 gives 10 / 40 * 100 = 25. Negative
        // values give negative volumes, and values above 40 give more than 100.
        dialog.setVolume((rmsdB / 40.0 * 100.0).toInt())
    }

    /**
     * Maps a SpeechRecognizer error constant to a localized string; any code not listed falls to
     * the unknown message.
     */
    open fun errorMessage(errorCode: Int): String = context.getString(when (errorCode) {
        SpeechRecognizer.ERROR_AUDIO -> R.string.error_voice_audio
        SpeechRecognizer.ERROR_CLIENT -> R.string.error_voice_client
        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> R.string.error_voice_insufficient_permissions
        SpeechRecognizer.ERROR_NETWORK -> R.string.error_voice_network
        SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> R.string.error_voice_network_timeout
        SpeechRecognizer.ERROR_NO_MATCH -> R.string.error_voice_no_match
        SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> R.string.error_voice_recognizer_busy
        SpeechRecognizer.ERROR_SERVER -> R.string.error_voice_server
        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> R.string.error_voice_speech_timeout
        else -> R.string.error_voice_unknow
    })

    open fun parseResults(results: Bundle): String {

        val data: ArrayList<String>
        Logger.info("onResults " + results)
        data = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        Logger.info("data $data")
        // Keeps only the first entry of the recognition list, the top hypothesis; an empty list
        // yields an empty string.
        return data.firstOrNull() ?: ""
    }

}
