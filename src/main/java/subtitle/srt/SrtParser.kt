package subtitle.srt

import java.io.Reader
import java.util.TreeMap
import java.util.regex.Pattern

object SrtParser {

    private fun isIndex(s: String): Boolean {
        return Pattern.matches("\\d+", s)
    }

    private fun isTimeLine(s: String): Boolean {
        return Pattern.matches("^\\d{1,2}:\\d{2}:\\d{2}[,.]\\d{3} --> \\d{1,2}:\\d{2}:\\d{2}[,.]\\d{3}.*", s)
    }

    @JvmStatic
    fun parse(reader: Reader): List<Cue> {
        // cues grouped and sorted by begin time
        val treeMap = TreeMap<Long, MutableList<Cue>>()
        var timeLineTmp = ""
        var contentTmp = ""
        var numTmp = ""

        // A cue is stored when a blank line follows its text, or at the end of the input.
        // A leading byte-order mark is dropped.
        (reader.readLines().mapIndexed { i, line -> if (i == 0) line.removePrefix("\uFEFF") else line } + "").forEach {
            if (isIndex(it)) {
                numTmp = it
                // An index line starts a new cue and discards any text not yet stored.
                timeLineTmp = ""
                contentTmp = ""
            } else if (isTimeLine(it)) {
                timeLineTmp = it
            } else if (it.isNotBlank()) {
                contentTmp = if (contentTmp.isNotBlank()) contentTmp + "\n" + it else contentTmp + it
            } else if (contentTmp.isNotBlank()) {
                val cue = Cue.createCue(numTmp, timeLineTmp, contentTmp)
                contentTmp = ""
                if (!cue.isValid()) {
                    return@forEach
                }
                // Cues with equal begin times share one list and are returned as a single
                // CueGroup.
                treeMap.getOrPut(cue.begin) {
                    mutableListOf()
                }.add(cue)
            }
        }
        return treeMap.values.map {
            Cue.createGroup(*it.toTypedArray())
        }
    }
}
