// Stand-in for ijkplayer's IMediaFormat (not served).
package tv.danmaku.ijk.media.player.misc;

public interface IMediaFormat {
    int getInteger(String name);

    String getString(String name);
}
