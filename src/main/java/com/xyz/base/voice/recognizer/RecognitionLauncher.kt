/*
 * Attaches or detaches a forwarding listener on the shared VoiceSearch recognizer context, with
 * one setter per recognizer type. startRecognition wraps the callback in the forwarder for that
 * type, and stopRecognition clears the same slot. Other types are ignored, and nothing happens
 * while the shared recognizer context is null.
 */
package com.xyz.base.voice.recognizer

import android.content.Context
import com.xyz.base.voice.VoiceSearch
import com.xyz.base.voice.recognizer.strategy.RecognizerStrategy.RecognizerType

object RecognitionLauncher {

    /**
     * 启动语音识别器
     * @param recognizerType 识别器类型
     */
    fun startRecognition(recognizerType: RecognizerType, context: Context, onResult: (result: String) -> Unit) {
        when (recognizerType) {
            RecognizerType.OURSGOOGLE -> {
                // The same context fills both constructor arguments; only the second one reaches
                // the base listener.
                VoiceSearch.recognizerContext?.setListener(OwnResultForwarder(onResult, context, context))
            }
            RecognizerType.GOOGLE -> {
                VoiceSearch.recognizerContext?.setGoogleListener(GoogleResultForwarder(onResult, context, context))
            }
            RecognizerType.IFLYTEK -> {
                VoiceSearch.recognizerContext?.setIflytekListener(IflytekResultForwarder(onResult, context, context))
            }
            else -> {
            }
        }
    }

    /**
     * 不允许再继续识别了
     */
    fun stopRecognition(recognizerType: RecognizerType) {
        when (recognizerType) {
            RecognizerType.OURSGOOGLE -> {
                // Passes null to the same setter that startRecognition uses for this type.
                VoiceSearch.recognizerContext?.setListener(null)
            }
            RecognizerType.GOOGLE -> {
                VoiceSearch.recognizerContext?.setGoogleListener(null)
            }
            RecognizerType.IFLYTEK -> {
                VoiceSearch.recognizerContext?.setIflytekListener(null)
            }
            else -> {
            }
        }
    }

}
