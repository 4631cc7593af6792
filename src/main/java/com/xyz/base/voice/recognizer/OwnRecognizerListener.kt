/*
 * Drives a recognizer dialog from RecordingListener callbacks covering recording, file saving and
 * recognition, and reports outcomes under the OURSGOOGLE type. Recording and save failures funnel
 * into onError(String), which dismisses the dialog, shows a toast when possible and reports FAIL.
 * onSpeechRecognized reports SUCCESS or SUCCESS_EMPTY, and onEndOfSpeech resets the start time so
 * durations count from end of speech.
 */
package com.xyz.base.voice.recognizer

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.xyz.base.utils.Logger
import com.xyz.base.voice.R
import com.xyz.base.voice.recognizer.strategy.RecognizerStrategy.RecognizerType
import com.xyz.base.voice.widget.RecognizerDialog
import com.xyz.module.support.toast.ToastHelper

open class OwnRecognizerListener(val context: Context) : VoiceReporter(), RecordingListener {

    /**
     * Created lazily; cancelling it cancels the shared recognizer through VoiceReporter.cancel.
     */
    val dialog: RecognizerDialog by lazy {
        RecognizerDialog(context).apply {
            setOnCancelListener {
                this@OwnRecognizerListener.cancel()
            }
        }
    }

    override fun onRecordData(samples: ShortArray?, size: Int) {
        Logger.info("onRecordData")
    }

    override fun onRecordError(code: Int, message: String?) {
        Logger.info("onRecordError ")
        dialog.dismiss()
        // Only the message is forwarded, so the numeric code appears in neither the toast nor the
        // report.
        onError(message)
    }

    override fun onVolumeChanged(volume: Int) {
        dialog.setVolume(volume)
    }

    override fun onStopRecording() {
        Logger.info("onStopRecording")
        dialog.showRecognizingHidden()
    }

    override fun onFileSaveFailed(path: String?) {
        Logger.info("onFileSaveFailed")
        // The path serves as the error message, so the toast and the report show the path that
        // failed to save.
        onError(path)
        dialog.dismiss()
    }

    override fun onFileSaveSuccess(path: String?) {
        Logger.info("onFileSaveSuccess")
        // A successful save shows the dialog again, ahead of onSpeechRecognized closing it.
        dialog.show()
    }

    override fun onSpeechRecognized(text: String?, isLast: Boolean) {
        Logger.info("onSpeechRecognized ")
        dialog.showRecognizing()
        dialog.dismiss()
        // TextUtils.isEmpty treats null and an empty string alike, so both report SUCCESS_EMPTY
        // with empty text; the !! is reached only for non-empty text.
        if (TextUtils.isEmpty(text)) {
            reportOutcome(context, RecognizerType.OURSGOOGLE, "", ResultState.SUCCESS_EMPTY)
        } else {
            reportOutcome(context, RecognizerType.OURSGOOGLE, text!!, ResultState.SUCCESS)
        }
    }

    override fun onStartRecording() {
        Logger.info("onStartRecording")
        dialog.show()
        dialog.showBeginRecognizing()
    }


    override fun onEndOfSpeech() {
        Logger.info("onEndOfSpeech")
        dialog.setTextResource(R.string.recognizer_end)
        // Dismisses the dialog before stopping the wave animation and switching to the end state,
        // then resets the start time used for the duration.
        dialog.dismiss()
        dialog.waveLineView?.stopAnim()
        dialog.showEndRecognizing()
        super.resetStartTime()
    }

    override fun onError(error: Throwable) {
        Logger.info("onError")
        dialog.dismiss()
        try {
            // A non-Activity context fails this cast and the catch skips the toast; the report
            // below still runs.
            val context = context as Activity
            error.printStackTrace()
            context.runOnUiThread { ToastHelper.makeText(context, "error ${error.message}", Toast.LENGTH_SHORT).show() }
        } catch (t: Throwable) {
        }
        // A throwable without a message reports an empty result, which VoiceReporter sends as a
        // lone bar.
        reportOutcome(context, RecognizerType.OURSGOOGLE, error.message ?: "", ResultState.FAIL)
    }

    override fun onError(message: String?) {
        Logger.info("onError")
        dialog.dismiss()
        try {
            val context = context as Activity
            context.runOnUiThread { ToastHelper.makeText(context, "error $message", Toast.LENGTH_SHORT).show() }
        } catch (t: Throwable) {
        }
        reportOutcome(context, RecognizerType.OURSGOOGLE, message ?: "", ResultState.FAIL)

    }

}
