package subtitle.srt

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.StringReader

class SrtParserTest {

    private fun parse(text: String) = SrtParser.parse(StringReader(text))

    @Test
    fun lastCueWithoutTrailingBlankLineAndBomAreKept() {
        val cues = parse("\uFEFF1\n00:00:01,000 --> 00:00:02,500\nHello\n\n2\n00:00:03,000 --> 00:00:04,000\nWorld")
        assertEquals(listOf(listOf("Hello"), listOf("World")), cues.map { it.text })
        assertEquals(1000L, cues[0].begin)
        assertEquals(2500L, cues[0].end)
    }

    @Test
    fun doubleBlankLineStoresTheCueOnce() {
        val cues = parse("1\n00:00:01,000 --> 00:00:02,000\nOnce\n\n\n2\n00:00:03,000 --> 00:00:04,000\nNext\n")
        assertEquals(listOf(listOf("Once"), listOf("Next")), cues.map { it.text })
    }

    @Test
    fun dotMillisecondsAndCuesWithTheSameStartAreMerged() {
        val cues = parse("1\n0:01:02.250 --> 0:01:03.000\n{\\an8}Top\n\n2\n00:01:02,250 --> 00:01:04,000\nBottom\n\n")
        assertEquals(1, cues.size)
        assertEquals(62250L, cues[0].begin)
        assertEquals(listOf("Top", "Bottom"), cues[0].text)
    }
}
