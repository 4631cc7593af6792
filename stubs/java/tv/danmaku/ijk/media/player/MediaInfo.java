// Stand-in for ijkplayer's MediaInfo (not served): the player's name and decoders.
package tv.danmaku.ijk.media.player;

public class MediaInfo {
    public String mMediaPlayerName;
    public String mVideoDecoder;
    public String mAudioDecoder;
}
