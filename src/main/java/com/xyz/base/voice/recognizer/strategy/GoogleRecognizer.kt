/*
 * Wraps the platform SpeechRecognizer as a RecognizerStrategy that forwards callbacks to an
 * external GoogleListener. Each startRecognizing attaches a fresh GoogleSession and cancels the
 * previous one, so late callbacks from an old session are dropped by its cancelled flag. A session
 * runs main-thread timers: after speech begins it waits for level updates, and once they stop for
 * 500 ms it stops listening and reports end of speech itself. cancelRecognizer tears down the
 * session and recognizer and detaches the listener.
 */
package com.xyz.base.voice.recognizer.strategy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.xyz.base.utils.Logger
import com.xyz.base.utils.TextUtils2.isNotNull
import java.util.Locale

class GoogleRecognizer : RecognizerStrategy {
    /**
     * Stays null when the device has no recognition service, which turns start and cancel into
     * no-ops.
     */
    private var recognizer: SpeechRecognizer? = null
    var listener: GoogleListener? = null
    private var session: GoogleSession? = null
    /**
     * Shared across sessions; setLanguage adds the language extra to this same intent, so the
     * latest call applies to the next startListening.
     */
    private val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 2000)
        putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
    }
    override fun setLanguage(value: String) {
        intent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE, RecognizerStrategy.mapLanguage(
                value, RecognizerStrategy.RecognizerType.GOOGLE
            )
        )
        // The raw value is kept for getLanguage, while the intent carries the mapped GOOGLE form.
        languageSetting = value
    }
    override fun startRecognizing() {
        Logger.logDebug("GoogleDialogRecognizer >>> startRecognizer}")
        recognizer?.setRecognitionListener(GoogleSession().apply {
            session?.cancel()
            session = this
        })
        recognizer?.startListening(intent)
    }
    override fun cancelRecognizer() {
        // Returns at once without an active session, so a second cancel after teardown does
        // nothing.
        if(session.isNotNull().not()){
            return
        }
        Logger.logDebug("GoogleDialogRecognizer >>> cancelRecognizer")
        Logger.logDebug("Google speech service is listening >>> ${session.isNotNull()}")
        // The session is marked cancelled before the recognizer is stopped, so callbacks the stop
        // triggers are ignored.
        session?.cancel()
        recognizer?.stopListening()
        recognizer?.cancel()
        session = null
        recognizer?.setRecognitionListener(null)
    }
    private var languageSetting = ""
    override fun getLanguage(): String = languageSetting
    override fun getType() = RecognizerStrategy.RecognizerType.GOOGLE
    override fun init(context: Context) {
        if (SpeechRecognizer.isRecognitionAvailable(context)) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context)
        }
        // Runs even when no recognizer was created, so getLanguage has a value after init.
        setLanguage(Locale.SIMPLIFIED_CHINESE.toString())
    }

    /**
     * Listener for one recognition attempt; every callback returns early once cancel has run, and
     * cancel also drops its pending timers.
     */
    private inner class GoogleSession : RecognitionListener {
        private var cancelled = false
        private val handler = Handler(Looper.getMainLooper())
        /**
         * True from onBeginningOfSpeech until end of speech is reported, so onEndOfSpeech forwards
         * at most once per utterance whether the platform or the silence timer calls it.
         */
        private var speaking = false
        fun cancel() {
            handler.removeCallbacksAndMessages(null)
            cancelled = true
        }
        override fun onBeginningOfSpeech() {
            if (cancelled) return
            Logger.logDebug("(${Integer.toHexString(this.hashCode())})onBeginningOfSpeech")
            speaking = true
            // Gives up when no audio level arrives within 500 ms
            handler.postDelayed({
                listener?.onNoSpeech().apply {
                    Logger.logDebug("(${Integer.toHexString(this.hashCode())})onSpeedNothing")
                }
                cancelRecognizer()
            }, 500)
            listener?.onBeginningOfSpeech()
        }
        override fun onBufferReceived(buffer: ByteArray?) {
            if (cancelled) return
            Logger.logDebug("(${Integer.toHexString(this.hashCode())})onBufferReceived >>> ${buffer?.size}")
            listener?.onBufferReceived(buffer)
        }
        override fun onEndOfSpeech() {
            if (cancelled) return
            Logger.logDebug("(${Integer.toHexString(this.hashCode())})onEndOfSpeech")
            // Without speaking, for example on a platform end-of-speech after the timer already
            // reported one, the call is swallowed.
            if (speaking) {
                handler.removeCallbacksAndMessages(null)
                speaking = false
                listener?.onEndOfSpeech()
            }
        }
        override fun onError(error: Int) {
            if (cancelled) return
            Logger.logDebug("(${Integer.toHexString(this.hashCode())})onError >>> $error")
            listener?.onError(error)
        }

        override fun onEvent(eventType: Int, params: Bundle?) {
            if (cancelled) return
            Logger.logDebug("(${Integer.toHexString(this.hashCode())})onEvent >>> $eventType, $params")
            listener?.onEvent(eventType, params)
        }
        override fun onPartialResults(partialResults: Bundle?) {
            if (cancelled) return
            Logger.logDebug("(${Integer.toHexString(this.hashCode())})onPartialResults >>> $partialResults")
            listener?.onPartialResults(partialResults)
        }

        override fun onReadyForSpeech(params: Bundle?) {
            if (cancelled) return
            Logger.logDebug("(${Integer.toHexString(this.hashCode())})onReadyForSpeech >>> $params")
            listener?.onReadyForSpeech(params)
            handler.removeCallbacksAndMessages(null)
        }

        override fun onResults(results: android.os.Bundle?) {
            if (cancelled) return
            Logger.logDebug("(${Integer.toHexString(this.hashCode())})onResults >>> $results")
            listener?.onResults(results)
        }

        override fun onRmsChanged(rmsdB: Float) {
            if (cancelled) return
            // Level updates before speech begins are ignored, so the end-of-speech timer only runs
            // while speaking.
            if(speaking.not()) return
            // 500 ms without further level updates counts as the end of speech
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                // Guards a timer that fires after cancel; otherwise it stops listening and reuses
                // onEndOfSpeech, which forwards because speaking is still true.
                if (cancelled) return@postDelayed
                recognizer?.stopListening()
                onEndOfSpeech()
            }, 500)
            listener?.onRmsChanged(rmsdB)
        }

    }
    /**
     * Adds onNoSpeech, called when the post-beginning timer ends without a level update, just
     * before the recognizer is cancelled.
     */
    interface GoogleListener: RecognitionListener{
        fun onNoSpeech()
    }
}
