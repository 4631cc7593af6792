// Stand-in for ijkplayer's native IjkMediaPlayer (not served; its FFmpeg core is native code): keeps
// the options it is given and plays through the platform player like AndroidMediaPlayer. Of the
// options it honours "start-on-prepared" (player category 4, default 1 as in ijkplayer).
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<String, Long> options = new HashMap<>();

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public Long getOption(int category, String name) {
        return options.get(category + ":" + name);
    }

    @Override
    void onInternalPrepared() {
        Long startOnPrepared = getOption(OPT_CATEGORY_PLAYER, "start-on-prepared");
        if (startOnPrepared == null || startOnPrepared != 0) {
            start();
        }
        super.onInternalPrepared();
    }

    public void selectTrack(int track) {
        getInternalMediaPlayer().selectTrack(track);
    }
}
