/*
 * Wraps the iFlytek SpeechRecognizer behind RecognizerStrategy. init creates the SDK utility and
 * the recognizer, then applies a fixed parameter set; until then, the start, cancel and language
 * calls reach no engine because they go through the nullable recognizer. The listener given to
 * setListener is only read when startRecognizing runs. Language is stored as a locale string and
 * mapped to the engine's code each time it is used.
 */
package com.xyz.base.voice.recognizer.strategy

import android.content.Context
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechUtility
import com.xyz.base.utils.Logger
import com.xyz.base.voice.VoiceSearch
import com.xyz.base.voice.audio.IatResultCombiner
import java.util.Locale

class IflytekRecognizer : RecognizerStrategy {
    private var recognizer: SpeechRecognizer? = null
    private var listener: RecognizerListener? = null
    private val audioPath = VoiceSearch.audioPath
    /**
     * Holds the unmapped locale string, so a language set before init is still applied when
     * applyParameters calls getLanguage.
     */
    private var languageSetting = ""
    override fun getLanguage() = RecognizerStrategy.mapLanguage(languageSetting, RecognizerStrategy.RecognizerType.IFLYTEK)
    override fun getType() = RecognizerStrategy.RecognizerType.IFLYTEK
    private val initListener = IflytekInitListener

    private object IflytekInitListener : InitListener{
        override fun onInit(code: Int) {
            Logger.log("SpeechRecognizer init() code = $code")
        }
    }

    init {
        languageSetting = Locale.SIMPLIFIED_CHINESE.toString()
    }
    private fun applyParameters() {
        // Passing null for params clears earlier settings before this fixed set is written.
        recognizer?.setParameter("params", null)
        recognizer?.setParameter("language", getLanguage())
        recognizer?.setParameter("nunum", "0")
        recognizer?.setParameter("asr_audio_path", VoiceSearch.audioPath)
        recognizer?.setParameter("audio_format", "wav")
        // Both endpoint timeouts are 1000 ms of silence: after speech ends and before speech
        // begins.
        recognizer?.setParameter("vad_eos", "1000")
        recognizer?.setParameter("vad_bos", "1000")
        recognizer?.setParameter("accent", "")
        recognizer?.setParameter("engine_type", "cloud")
        recognizer?.setParameter("result_type", "json")
        recognizer?.setParameter("asr_ptt", "0")
    }
    override fun setLanguage(language: String) {
        languageSetting = language
        // With no recognizer yet, only languageSetting changes, and init applies it later.
        recognizer?.setParameter("language", RecognizerStrategy.mapLanguage(
            language,
            RecognizerStrategy.RecognizerType.IFLYTEK
        ))
    }
    override fun startRecognizing() {
        Logger.log("startRecognizer ")
        Logger.log("listener is null ${listener == null} ")
        // Cleared first so results from an earlier session are not merged into this one.
        IatResultCombiner.clear()
        recognizer?.apply {
            // An active session is stopped so startListening begins a fresh one.
            if (isListening) {
                stopListening()
            }
            Logger.logDebug("ITA is listening >>> $isListening")
            startListening(listener)

        }
    }
    override fun cancelRecognizer() {
        Logger.log("cancelRecognizerv ")
        recognizer?.cancel()
    }
    override fun init(context: Context) {
        SpeechUtility.createUtility(context, "appid=YOUR_APP_ID")
        recognizer = SpeechRecognizer.createRecognizer(context, initListener)
        applyParameters()
    }
    fun setListener(value: RecognizerListener?) {
        Logger.log("value $value")
        this.listener = value
    }
}
