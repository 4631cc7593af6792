/*
 * Merges several cues into one, taking the first section's number, the earliest begin and all text
 * in section order. Each value is computed once, on first access.
 */
package subtitle.srt

class CueGroup(vararg sections: Cue) : Cue {
    private val sections = sections
    override val number: Int by lazy {
        // An empty group yields -1 here and for both times, so isValid rejects it.
        this.sections.firstOrNull()?.number ?: -1
    }

    override val begin: Long by lazy {
        this.sections.minByOrNull { it.begin }?.begin ?: -1
    }

    // end of the section that starts last
    override val end: Long by lazy {
        this.sections.maxByOrNull { it.begin }?.end ?: -1
    }

    override val text: List<String> by lazy {
        this.sections.flatMap { it.text }
    }

    override fun isValid(): Boolean {
        return number >= 0
    }

    override fun toString(): String {
        return "[${number}] ${Cue.formatTimestamp(begin)} --> ${Cue.formatTimestamp(end)} >>> $text"
    }
}
