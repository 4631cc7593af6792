// Stand-in for NewPipeExtractor's VideoStream (not served).
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

/**
 * Video stream carrying a resolution label.
 */
public class VideoStream extends Stream {
    public final String resolution;

    public VideoStream(String url, MediaFormat format, String resolution) {
        super(url, format);
        this.resolution = resolution;
    }

    public String getResolution() {
        return resolution;
    }
}
