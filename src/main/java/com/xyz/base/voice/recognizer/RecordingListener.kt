/*
 * Callback contract for a recording and recognition pipeline, covering audio data, volume,
 * recording start and stop, file saving, recognized text and errors, where an error arrives either
 * as a message or as a throwable.
 */
package com.xyz.base.voice.recognizer

interface RecordingListener {
    fun onRecordData(samples: ShortArray?, size: Int)

    fun onRecordError(code: Int, message: String?)

    fun onVolumeChanged(volume: Int)

    fun onStopRecording()

    fun onFileSaveFailed(path: String?)

    fun onFileSaveSuccess(path: String?)

    /**
     * @param text     最后的语音识别结果
     * @param isLast　是否是最后的识别结果?
     */
    fun onSpeechRecognized(text: String?, isLast: Boolean)

    fun onStartRecording()

    fun onEndOfSpeech()

    fun onError(message: String?)

    fun onError(error: Throwable)
}
