// Stand-in for NewPipeExtractor's SubtitlesStream (not served).
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

/**
 * Subtitle stream whose language code getLanguageTag returns.
 */
public class SubtitlesStream extends Stream {
    private final String languageCode;

    public SubtitlesStream(String url, MediaFormat format, String languageCode) {
        super(url, format);
        this.languageCode = languageCode;
    }

    public String getLanguageTag() {
        return languageCode;
    }
}
