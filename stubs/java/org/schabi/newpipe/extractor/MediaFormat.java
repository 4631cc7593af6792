// Stand-in for NewPipeExtractor's MediaFormat (not served): the formats, with their file suffixes.
package org.schabi.newpipe.extractor;

public enum MediaFormat {
    MPEG_4("mp4"), v3GPP("3gp"), WEBM("webm"), M4A("m4a"), WEBMA("webm"), MP3("mp3"), OPUS("opus"), OGG("ogg"),
    WEBMA_OPUS("webm"), VTT("vtt"), TTML("ttml"), TRANSCRIPT1("srv1"), TRANSCRIPT2("srv2"), TRANSCRIPT3("srv3"), SRT("srt");

    public final String suffix;

    MediaFormat(String suffix) {
        this.suffix = suffix;
    }

    public static MediaFormat getFromSuffix(String suffix) {
        for (MediaFormat f : values()) {
            if (f.suffix.equalsIgnoreCase(suffix)) return f;
        }
        return null;
    }
}
