/*
 * Describes a subtitle cue as a number, begin and end times in milliseconds and text lines, with
 * factories for one parsed cue or a merged group.
 */
package subtitle.srt

interface Cue {
    val number: Int
    val begin: Long
    val end: Long
    val text: List<String>
    fun isValid(): Boolean

    companion object {
        fun createGroup(vararg section: Cue): Cue {
            return CueGroup(*section)
        }

        fun createCue(numLine: String, timeLine: String, textLine: String): Cue {
            return SrtCue(numLine, timeLine, textLine)
        }

        /**
         * Splits milliseconds into fields, e.g. 3723456 gives 01:02:03,456; hours above 99 simply
         * print wider.
         */
        fun formatTimestamp(millis: Long): String {
            val l = millis / 1000
            val hour = l / 3600
            val mnt = l % 3600 / 60
            val sec = l % 3600 % 60
            val msec = millis % 1000
            return String.format("%02d:%02d:%02d,%03d", hour, mnt, sec, msec)
        }
    }
}
