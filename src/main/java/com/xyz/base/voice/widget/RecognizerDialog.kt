package com.xyz.base.voice.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.xyz.base.voice.R

/**
 * The voice input prompt: a microphone whose fill follows level, a volume wave, a line of text and
 * a progress indicator while the words are being recognized.
 */
open class RecognizerDialog(context: Context) : Dialog(context, R.style.XtzDialogStyle) {
    protected val micView: ImageView
    val waveLineView: VolumeWaveView?
    protected val textView: TextView
    protected val progressView: ProgressBar

    init {
        setContentView(R.layout.dialog_voice_recognizer)
        micView = findViewById(R.id.iv_voice_mic)
        waveLineView = findViewById(R.id.wv_voice_wave)
        textView = findViewById(R.id.tv_voice_text)
        progressView = findViewById(R.id.pb_voice_recognizing)
    }

    /** Microphone fill, 0..10000 as a drawable level. */
    var level: Int = 0
        set(value) {
            field = value.coerceIn(0, 10000)
            micView.setImageLevel(field)
        }

    open fun setText(text: String) {
        textView.text = text
    }

    fun setTextResource(res: Int) = setText(context.getString(res))

    fun setVolume(volume: Int) {
        waveLineView?.setVolume(volume)
        level = volume.coerceIn(0, 100) * 100
    }

    fun showBeginRecognizing() {
        setText(context.getString(R.string.recognizer_begin))
        progressView.visibility = View.GONE
        waveLineView?.visibility = View.VISIBLE
        waveLineView?.startAnim()
    }

    fun showEndRecognizing() {
        setText(context.getString(R.string.recognizer_end))
        waveLineView?.stopAnim()
    }

    fun showRecognizing() {
        progressView.visibility = View.VISIBLE
    }

    /** Recording is over: the wave gives way to the progress indicator. */
    fun showRecognizingHidden() {
        hideWave()
        showRecognizing()
    }

    fun hideWave() {
        waveLineView?.stopAnim()
        waveLineView?.visibility = View.GONE
    }
}
