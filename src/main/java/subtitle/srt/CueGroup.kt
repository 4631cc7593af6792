/*
 * Merges several cues into one: the first member's number, the earliest begin and all members'
 * text lines in order, each computed once on first use.
 */
package subtitle.srt

class CueGroup(vararg sections: Cue) : Cue {
    private val sections = sections
    override val num2: Int by lazy {
        this.sections.firstOrNull()?.num2 ?: -1
    }

    override val begin2: Long by lazy {
        this.sections.minByOrNull { it.begin2 }?.begin2 ?: -1
    }

    // end of the section that starts last
    override val end2: Long by lazy {
        this.sections.maxByOrNull { it.begin2 }?.end2 ?: -1
    }

    override val text2: List<String> by lazy {
        this.sections.flatMap { it.text2 }
    }

    override fun isValid(): Boolean {
        // An empty group gives -1, so it is invalid.
        return num2 >= 0
    }

    override fun toString(): String {
        return "[${num2}] ${Cue.formatTimestamp(begin2)} --> ${Cue.formatTimestamp(end2)} >>> $text2"
    }
}
