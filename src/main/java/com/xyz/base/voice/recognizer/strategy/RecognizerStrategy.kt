/*
 * Declares the operations every recognizer backend provides, an enum that identifies each backend
 * by an integer code, and a shared mapping from generic language names to backend-specific codes.
 */
package com.xyz.base.voice.recognizer.strategy

import android.content.Context
import com.xyz.base.utils.Logger
import java.util.Locale

interface RecognizerStrategy {

  fun init(context: Context)

  fun setLanguage(value: String)

  fun startRecognizing()

  fun cancelRecognizer()

  fun getLanguage(): String

  fun getType(): RecognizerType

  /**
   * The codes do not follow declaration order: IFLYTEK is 0, OURSGOOGLE 1 and GOOGLE 2.
   */
  enum class RecognizerType(
    private val code: Int
  ) {
    GOOGLE(2),
    IFLYTEK(0),    //科大讯飞
    OURSGOOGLE(1);

    fun getCode() = this.code
  }

  companion object {
    /**
     * For example, "cantonese" becomes "yue-Hant-HK" for GOOGLE and OURSGOOGLE but "zh_CN" for
     * IFLYTEK, and "mandarin" becomes "zh_CN" for every type. Any other string, including "", is
     * returned unchanged.
     */
    fun mapLanguage(language: String, recognizerType: RecognizerType): String {
      val code = when (recognizerType) {
        RecognizerType.IFLYTEK -> {
          when (language) {
            "cantonese" -> Locale.SIMPLIFIED_CHINESE.toString()
            "mandarin" -> Locale.SIMPLIFIED_CHINESE.toString()
            else -> language
          }
        }

        RecognizerType.GOOGLE, RecognizerType.OURSGOOGLE -> {
          when (language) {
            "cantonese" -> "yue-Hant-HK"
            "mandarin" -> Locale.SIMPLIFIED_CHINESE.toString()
            else -> language
          }
        }
      }
      Logger.d("getLanguage ${language} recognizerType ${recognizerType.getCode()}" + "  code $code")
      return code
    }
  }
}
