/*
 * Records speech through the shared AudioRecorder and sends each saved recording to a cloud speech
 * API, reporting the transcript or the error to the RecordingListener. The expected order is
 * setListener, then init (gets the recorder and builds recordConfig), then startRecognizing, which
 * installs recorderCallback and starts the recorder. When the recorder saves a file,
 * onFileSaveSuccess encodes it to FLAC, base64-encodes that, and subscribes to the recognize
 * request through Rx. The cancelled flag and recognitionSubscription are shared by the callback
 * and the outer methods, so a cancel both discards the next saved file and drops any pending
 * result.
 */
package com.xyz.base.voice.recognizer.strategy

import android.content.Context
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.service.ServiceManager
import com.xyz.base.service.gcpspeech.api.SpeechService
import com.xyz.base.service.gcpspeech.bean.SpeechBody
import com.xyz.base.service.gcpspeech.bean.SpeechResult
import com.xyz.base.utils.Logger
import com.xyz.base.voice.VoiceSearch
import com.xyz.base.voice.audio.AudioEncoder
import com.xyz.base.voice.audio.FileUtils
import com.xyz.base.voice.audio.WavDurationReader
import com.xyz.base.voice.recognizer.RecordingListener
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import lib.audio.record.core.AudioRecorder
import lib.audio.record.core.RecordCallback
import java.io.File

class OursGoogleRecognizerStrategy(
) : RecognizerStrategy {

  /**
   * Receives every recorder event and the recognition outcome; while it is null, events are only
   * logged.
   */
  private var listener: RecordingListener? = null
  /** 可能的语言 */
  private var language: String = ""
  /**
   * Used both for recordConfig and in the SpeechBody, so the rate sent to the API matches the
   * recording.
   */
  private var sampleRate = 16000 // Hz


  /**
   * Relays every recorder event to listener and adds the silence auto-stop and the
   * upload-and-recognize step after a file is saved.
   */
  private val recorderCallback = object : RecordCallback {
    //连续静音的回调次数
    private var silenceCount = 0
    // Number of consecutive negative volume callbacks that ends the recording.
    private val silenceThreshold = 3

    override fun onStartRecording() {
      listener?.onStartRecording()
      // Drops any request still pending from the previous take, so its late result cannot reach
      // the listener during the new one.
      if (recognitionSubscription != null && !recognitionSubscription!!.isDisposed) {
        recognitionSubscription!!.dispose()
      }
      silenceCount = 0
      Logger.i("MainActivity 开始录音")
    }

    override fun onStopRecording() {
      Logger.d("onStopRecording")
      listener?.onStopRecording()
      silenceCount = 0
    }

    override fun onFileSaveSuccess(file: String?) {
      // A file saved after cancelRecording is ignored: no encoding, no listener callback and no
      // request.
      if (recorder != null && isCancelled(recorder!!)) {
        Logger.w("XyzAudioRecorder[$recorder] is cancelled !!!")
        return
      }
      Logger.d("file $file")
      val sourceFile = File(file)
      val flacFile = FileUtils.changeFormat(sourceFile, "flac")
      val encoder = AudioEncoder()
      encoder.overwrite = false
      encoder.encode(sourceFile, flacFile)
      listener?.onFileSaveSuccess(sourceFile.absolutePath)
      // Only one recognition is in flight at a time; an earlier pending request is discarded
      // before the new one is made.
      if (recognitionSubscription != null && !recognitionSubscription!!.isDisposed) {
        recognitionSubscription!!.dispose()
      }
      val base64 = FileUtils.encodeToBase64(flacFile)
      //录音时长，过短时不进行识别
      val length = WavDurationReader.getDurationMs(sourceFile)
      Logger.d("    WavUtil.getWavLength(sourceFile) is $length")
      Logger.d("base64 $base64")
      // Takes of 1500 ms or less skip the network call and report an empty transcript, e.g. a 1200
      // ms take gives "".
      if (length <= 1500) {
        listener?.onSpeechRecognized("", true)
        return
      }
      val speechApi: SpeechService = ServiceManager.createSpeechApi()
      val speechBody = SpeechBody.apply(
        base64,
        "FLAC",
        getLanguage(),
        getSampleRate(),
        VoiceSearch.alternativeLanguageCodes.toList()
      )
      Logger.d("this.getConfig() is ${speechBody.config}")
      Logger.d("this.getAudio() is ${speechBody.audio}")
      // The Rx transformer decides the threads; the subscription is stored so the start, save and
      // cancel paths can dispose it.
      recognitionSubscription = speechApi.recognize(
        "YOUR_GOOGLE_API_KEY",
        speechBody
      ).compose(RxHelper.defaultTransformer()).subscribe(Consumer<SpeechResult> {
        Logger.debug(it)
        // An error object in the response body is reported by its message, while transport
        // failures reach the Throwable consumer below.
        if (it.error != null) {
          listener?.onError(it.error!!.message)
        } else {
          if (it.results != null) {
            // Uses the first alternative of the first result, falling back to "" when the list or
            // any field is missing.
            listener?.onSpeechRecognized(it.results?.firstOrNull()?.alternatives?.firstOrNull()?.transcript ?: "", true)
          } else {
            listener?.onSpeechRecognized("", true)
          }
        }
      }, Consumer<Throwable> {
        listener?.onError(it)
      }, Action { })
    }

    override fun onFileSaveFailed(error: String?) {
      Logger.d("onFileSaveFailed $error")
      listener?.onFileSaveFailed(error)
    }

    override fun onVolumeChanged(volume: Int) {
      Logger.i("volume >>> $volume")
      // Negative volume counts as silence. Three in a row stop the recording and report end of
      // speech, and any non-negative value resets the count.
      if (volume < 0) {
        silenceCount++
        if (silenceCount >= silenceThreshold) {
          silenceCount = 0
          stopRecording()
          listener?.onEndOfSpeech()
        }
      } else {
        silenceCount = 0
      }
      listener?.onVolumeChanged(volume)
    }

    override fun onRecordData(data: ShortArray?, size: Int) {
      var i = 0
      while (i < size) {

        i += 60
      }
      listener?.onRecordData(data, size)
    }

    override fun onRecordError(code: Int, errorMsg: String?) {
      Logger.d("录音错误$errorMsg")
      listener?.onRecordError(code, errorMsg)
    }

  }//end  recorderCallback


  /** 录音机 */
  private var recorder: AudioRecorder? = null
  /**
   * Set by cancelRecording, cleared by startRecording, and read in onFileSaveSuccess.
   */
  private var cancelled = false
  lateinit var recordConfig: AudioRecorder.RecordConfig
  private var recognitionSubscription: Disposable? = null


  fun getRecorder(): AudioRecorder? {
    return recorder
  }


  private fun cancelRecording(record: AudioRecorder) {
    cancelled = true
    record.stop()
  }

  private fun isCancelled(record: AudioRecorder): Boolean {
    return cancelled
  }

  /**
   * 开始录音
   */
  private fun startRecording(record: AudioRecorder) {
    cancelled = false
    record.start()
  }


  override fun init(context: Context) {
    // recorder stays null until init runs, so every recorder?. call before that does nothing.
    recorder = AudioRecorder.getInstance()
    recorder?.init(context)
    recordConfig = AudioRecorder.RecordConfig(
        audioSource = 1,
        sampleRate = sampleRate,
        channel = 16,
        encoding = 2
    )
  }

  override fun getType(): RecognizerStrategy.RecognizerType = RecognizerStrategy.RecognizerType.OURSGOOGLE

  override fun setLanguage(value: String) {
    this.language = value
  }

  /**
   * Returns the backend-specific code from mapLanguage, not the raw value given to setLanguage.
   */
  override fun getLanguage(): String {
    return RecognizerStrategy.mapLanguage(language, RecognizerStrategy.RecognizerType.OURSGOOGLE)
  }

  fun getListener(): RecordingListener? {
    return listener
  }

  override fun startRecognizing() {
    Logger.d("record")
    recorder?.setRecognizerContext(VoiceSearch.recognizerContext)
    recorder?.apply {
      this.setRecordConfig(recordConfig)
      // VoiceSearch.timeout is in seconds and the recorder takes ms, e.g. 10 becomes 10000.
      setTimeout(VoiceSearch.timeout * 1000)   //设置超时时长
      setVolumeInterval(200)     // 设置音量回调的最短时间间隔，单位ms
    }
    // The callback is installed before starting so that onStartRecording is received.
    recorder?.setCallback(recorderCallback)
    recorder?.apply {
      startRecording(this)
    }
  }


  override fun cancelRecognizer() {
    Logger.i("GoogleDialogRecognizer >>> cancelRecognizer")
    recorder?.apply {
      cancelRecording(this)
    }
    // Also disposes a request already in flight, so no result arrives after a cancel.
    recognitionSubscription?.dispose()
  }

  fun setListener(listener: RecordingListener?) {
    this.listener = listener
  }

  fun getSampleRate(): Int = this.sampleRate

  /**
   * 停止录音
   */
  fun stopRecording() {
    recorder?.stop()
  }

}
