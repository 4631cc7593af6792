/*
 * Shows SubRip subtitle cues in a text view, picking the cue that covers the current position plus
 * a user offset. A file, stream or string is parsed on a single background thread, optionally
 * through a line-decrypting reader, into a shared synchronized cue list. Setting the position or
 * offset posts a refresh to the UI thread, which renders that cue's lines as HTML. While a load
 * runs, a loading message is shown and refreshes are ignored.
 */
package com.callara.vod.view.subtitle

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vodlib.R
import com.xyz.base.service.security.SvcSecManager
import com.xyz.base.utils.Logger
import subtitle.srt.Cue
import subtitle.srt.SrtParser
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringReader
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class SubRipTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var position: Long = 0
    private var offset: Long = 0
    private var loadTask: Future<*>? = null
    private var loading = false
    private val sections = Collections.synchronizedList(mutableListOf<Cue>())
    private var executor = Executors.newSingleThreadExecutor()
    private fun getSingleExecutor(): ExecutorService {
        // After shutdown, a new executor is created and stored, so later loads share its thread.
        if (executor.isShutdown) executor = Executors.newSingleThreadExecutor()
        return executor
    }

    private fun loadSrt(reader: Reader, decrypt: Boolean) {
        // Cancelling with interruption drops any earlier load still running, so only the latest
        // source fills the cue list.
        loadTask?.cancel(true)
        loadTask = getSingleExecutor().submit {
            loading = true
            post {
                setText(R.string.loading_subtitle)
            }
            val sectionList: List<Cue> = try {
                SrtParser.parse(if (decrypt) DecryptingReader(reader) else reader)
            } catch (ex: Exception) {
                ex.printStackTrace()
                listOf()
            }
            // Old cues are replaced, not merged; a parse failure leaves the list empty, so no cue
            // is shown.
            sections.clear()
            sections.addAll(sectionList)
            Logger.log(sections.joinToString("\n"))
            Logger.debug("sectionList size = " + sections.size)
            loading = false
            // Text is cleared rather than refreshed here, so the first cue appears only after the
            // next setPosition or setOffset call.
            post {
                text = null
            }

        }
    }

    private fun refreshText() {
        post {
            // Skipped during a load so the loading message stays visible.
            if (!loading) {
                text = getSectionText(offset)
            }
        }
    }

    fun getSectionText(offset: Long): CharSequence {
        val text =
            ArrayList(sections).firstOrNull {
                val time = position + offset
                it.begin <= time && it.end >= time
            }?.text?.joinToString("<br>") ?: ""
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                text,
                Html.FROM_HTML_MODE_COMPACT
            )
        } else {
            Html.fromHtml(
                text
            )
        }
    }

    fun setSrtFile(file: File, fileType: String) {
        Logger.log("Set srt file >>> $file")
        // Only the file type "jm" routes lines through decryption.
        loadSrt(FileReader(file), fileType == "jm")
    }

    fun setSrtSource(text: String) {
        loadSrt(StringReader(text), false)
    }

    fun setSrtStream(stream: InputStream, fileType: String) {
        loadSrt(InputStreamReader(stream), fileType == "jm")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadTask?.cancel(true)
        getSingleExecutor().shutdown()
    }

    // Decrypts every line of an encrypted subtitle source while it is read.
    private class DecryptingReader(reader: Reader) : BufferedReader(reader) {
        override fun readLine(): String? {
            // End of input stays null, and a line whose decryption returns null becomes an empty
            // line.
            return super.readLine()?.let { line ->
                SvcSecManager.getSvcSec().decrypt(line, 2) ?: ""
            }
        }
    }

    fun setOffset(offset: Long) {
        this.offset = offset
        refreshText()
    }

    fun setPosition(time: Long) {
        position = time
        refreshText()
    }
}
