/*
 * Wraps one RecognizerStrategy chosen at construction and forwards the interface calls to it
 * unchanged. It keeps a listener field for each of the three backend types. Each setter stores its
 * listener and also hands it to the wrapped strategy, but only when that strategy is the matching
 * concrete class, so callers can set all three without checking which backend is active.
 */
package com.xyz.base.voice.recognizer.strategy

import android.content.Context
import com.iflytek.cloud.RecognizerListener
import com.xyz.base.voice.recognizer.RecordingListener

class RecognizerStrategyDelegate(
  recognizerStrategy: RecognizerStrategy
) : RecognizerStrategy {
  /**
   * Assigned only from the constructor argument, so every forwarded call goes to the same backend.
   */
  private var strategy: RecognizerStrategy = recognizerStrategy
  /**
   * Kept alongside the strategy's own copy. For a strategy of another class, this field is the
   * only place the listener is stored.
   */
  private var listener: RecordingListener? = null
  //科大讯飞
  private var iflytekListener: RecognizerListener? = null
  //google原生
  private var googleListener: GoogleRecognizer.GoogleListener? = null

  override fun init(context: Context) {
    strategy.init(context)
  }

  override fun setLanguage(value: String) {
    strategy.setLanguage(value)
  }

  override fun startRecognizing() {
    strategy.startRecognizing()
  }

  override fun cancelRecognizer() {
    strategy.cancelRecognizer()
  }

  fun getStrategy(): RecognizerStrategy {
    return strategy
  }

  fun setGoogleListener(googleListener: GoogleRecognizer.GoogleListener?) {
    this.googleListener = googleListener
    // When the strategy is any other class, the listener is only stored here.
    if (strategy is GoogleRecognizer) {
      (strategy as GoogleRecognizer).listener = googleListener
    }
  }

  fun setIflytekListener(iflytekListener: RecognizerListener?) {
    this.iflytekListener = iflytekListener
    if (strategy is IflytekRecognizer) {
      (strategy as IflytekRecognizer).setListener(iflytekListener)
    }
  }

  fun setListener(listener: RecordingListener?) {
    this.listener = listener
    if (strategy is OursGoogleRecognizerStrategy) {
      (strategy as OursGoogleRecognizerStrategy).setListener(listener)
    }
  }

  override fun getLanguage(): String {
    return strategy.getLanguage()
  }

  override fun getType(): RecognizerStrategy.RecognizerType {
    return this.strategy.getType()
  }
}
