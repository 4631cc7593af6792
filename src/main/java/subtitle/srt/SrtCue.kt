/*
 * Keeps the raw lines of one SRT block and derives every field on each access. The time line gives
 * begin and end, the index line gives the number, and the content gives cleaned text.
 */
package subtitle.srt

import kotlin.math.pow

internal class SrtCue(
    private val numLine: String,
    private val timeLine: String,
    private val textLine: String,
) : Cue {
    private val timeSplit by lazy {
        // "00:00:01,000 --> 00:00:02,500" splits into three tokens, so begin reads index 0 and end
        // reads index 2; isValid's size check must pass first.
        timeLine.split(" ").map { it.trim() }
    }
    override val text: List<String>
        get() {
            return textLine.split("\n").map {
                // Strips brace tags lazily and collapses space runs, e.g. "{\i1}Hi{\i0}  there"
                // becomes "Hi there".
                it.replace(Regex("\\{.+?\\}"), "").replace(Regex("[ ]+"), " ")
            }.filter {
                // avoid too long line
                it.length <= 1000
            }
        }
    override val begin: Long
        get() {
            return parseTime(timeSplit[0])
        }

    override fun isValid(): Boolean {
        return number > 0 && timeSplit.size >= 3 && text.isNotEmpty()
    }

    override val end: Long
        get() {
            return parseTime(timeSplit[2])
        }

    override val number: Int
        get() {
            // A non-numeric index gives -1, which fails isValid.
            return numLine.toIntOrNull() ?: -1
        }

    override fun toString(): String {
        return "[${number}] ${Cue.formatTimestamp(begin)} --> ${Cue.formatTimestamp(end)} >>> $text"
    }

    // parses "hh:mm:ss,mmm" (or "hh:mm:ss.mmm") into milliseconds
    private fun parseTime(s: String): Long {
        val list = s.split(",", ".")
        // A value without exactly one separator parses as 0.
        if (list.size != 2) return 0
        var base = 0
        var ret = list[1].toLong()
        for (s1 in list[0].split(":").reversed()) {
            // "01:02:03,456" starts at 456 and then adds 3000, 120000 and 3600000 as the fields
            // are read right to left, giving 3723456.
            ret += (s1.toInt() * 60.0.pow(base)).toLong() * 1000
            base++
        }
        return ret
    }
}
