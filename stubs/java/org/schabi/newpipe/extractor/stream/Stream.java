// Stand-in for NewPipeExtractor's Stream (not served): a media URL and its format.
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

public abstract class Stream {
    private final MediaFormat mediaFormat;
    public final String url;

    protected Stream(String url, MediaFormat format) {
        this.url = url;
        this.mediaFormat = format;
    }

    public MediaFormat getFormat() {
        return mediaFormat;
    }
}
