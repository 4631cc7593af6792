// Stand-in for NewPipeExtractor's YoutubeService (not served).
package org.schabi.newpipe.extractor.services.youtube;

import org.schabi.newpipe.extractor.StreamingService;

public class YoutubeService extends StreamingService {
    public YoutubeService(int id) {
        super(id);
    }
}
