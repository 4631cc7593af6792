// Replacement for the maker's recorder SDK (lib.audio.record.core.AudioRecorder): records PCM through
// android.media.AudioRecord on a worker thread, reports the volume at most every volumeInterval ms, stops on
// stop() or after the timeout, and saves the take as a WAV file. Callbacks run on the main thread.
package lib.audio.record.core

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.RandomAccessFile
import kotlin.math.log10
import kotlin.math.sqrt

class AudioRecorder private constructor() {

    /** channel and encoding are AudioFormat constants (16 = CHANNEL_IN_MONO, 2 = ENCODING_PCM_16BIT). */
    data class RecordConfig(
        val audioSource: Int = 1,
        val sampleRate: Int = 16000,
        val channel: Int = AudioFormat.CHANNEL_IN_MONO,
        val encoding: Int = AudioFormat.ENCODING_PCM_16BIT
    )

    private val handler = Handler(Looper.getMainLooper())
    private var outputDir: File? = null
    private var config = RecordConfig()
    private var timeoutMs = 10_000L
    private var volumeIntervalMs = 200L
    private var callback: RecordCallback? = null
    private var recognizerContext: Any? = null
    @Volatile
    private var running = false
    private var worker: Thread? = null

    fun init(context: Context) {
        outputDir = File(context.externalCacheDir ?: context.cacheDir, "record").apply { mkdirs() }
    }

    fun setRecognizerContext(context: Any?) {
        recognizerContext = context
    }

    fun setRecordConfig(config: RecordConfig) {
        this.config = config
    }

    fun setTimeout(ms: Long) {
        timeoutMs = ms
    }

    fun setVolumeInterval(ms: Long) {
        volumeIntervalMs = ms
    }

    fun setCallback(callback: RecordCallback?) {
        this.callback = callback
    }

    fun isRecording() = running

    /** A start while recording is ignored. */
    @Synchronized
    fun start() {
        if (running) return
        running = true
        worker = Thread({ record() }, "AudioRecorder").apply { start() }
    }

    fun stop() {
        running = false
    }

    private fun post(action: RecordCallback.() -> Unit) {
        handler.post { callback?.action() }
    }

    private fun record() {
        val minSize = AudioRecord.getMinBufferSize(config.sampleRate, config.channel, config.encoding)
        val bufferSize = if (minSize > 0) minSize else config.sampleRate / 5 * 2
        val audioRecord = try {
            AudioRecord(config.audioSource, config.sampleRate, config.channel, config.encoding, bufferSize)
        } catch (e: Exception) {
            running = false
            post { onRecordError(-1, e.toString()) }
            return
        }
        if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
            running = false
            audioRecord.release()
            post { onRecordError(-2, "AudioRecord not initialized") }
            return
        }
        val pcm = java.io.ByteArrayOutputStream()
        val buffer = ShortArray(bufferSize / 2)
        val started = System.currentTimeMillis()
        var lastVolumeAt = 0L
        audioRecord.startRecording()
        post { onStartRecording() }
        while (running && System.currentTimeMillis() - started < timeoutMs) {
            val n = audioRecord.read(buffer, 0, buffer.size)
            if (n < 0) {
                post { onRecordError(n, "read failed") }
                break
            }
            if (n == 0) continue
            for (i in 0 until n) {
                pcm.write(buffer[i].toInt() and 0xff)
                pcm.write(buffer[i].toInt() shr 8 and 0xff)
            }
            val chunk = buffer.copyOf(n)
            post { onRecordData(chunk, n) }
            val now = System.currentTimeMillis()
            if (now - lastVolumeAt >= volumeIntervalMs) {
                lastVolumeAt = now
                val volume = volumeOf(chunk)
                post { onVolumeChanged(volume) }
            }
        }
        running = false
        audioRecord.stop()
        audioRecord.release()
        post { onStopRecording() }
        val file = File(outputDir ?: File(System.getProperty("java.io.tmpdir")), "record.wav")
        try {
            writeWav(file, pcm.toByteArray())
            post { onFileSaveSuccess(file.absolutePath) }
        } catch (e: Exception) {
            post { onFileSaveFailed(e.toString()) }
        }
    }

    /** dB of the chunk's RMS above an RMS of 500 (quiet room noise): speech is positive, silence negative. */
    private fun volumeOf(samples: ShortArray): Int {
        var sum = 0.0
        for (s in samples) sum += s.toDouble() * s
        val rms = sqrt(sum / samples.size)
        return if (rms < 1) -100 else (20 * log10(rms / 500)).toInt()
    }

    private fun writeWav(file: File, data: ByteArray) {
        val channels = if (config.channel == AudioFormat.CHANNEL_IN_STEREO) 2 else 1
        val bits = if (config.encoding == AudioFormat.ENCODING_PCM_8BIT) 8 else 16
        val byteRate = config.sampleRate * channels * bits / 8
        RandomAccessFile(file, "rw").use { out ->
            out.setLength(0)
            fun int(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte()))
            fun short(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte()))
            out.writeBytes("RIFF"); int(36 + data.size); out.writeBytes("WAVE")
            out.writeBytes("fmt "); int(16); short(1); short(channels); int(config.sampleRate)
            int(byteRate); short(channels * bits / 8); short(bits)
            out.writeBytes("data"); int(data.size); out.write(data)
        }
    }

    companion object {
        private val shared by lazy { AudioRecorder() }

        @JvmStatic
        fun getInstance(): AudioRecorder = shared
    }
}
