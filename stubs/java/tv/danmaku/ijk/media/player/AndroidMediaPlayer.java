// Stand-in for ijkplayer's AndroidMediaPlayer (not served): an IMediaPlayer that hands every call
// on to android.media.MediaPlayer and its events back through AbstractMediaPlayer's listeners.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Wraps one platform MediaPlayer, made with the object, and passes each call straight to it. The
 * constructor routes all eight platform events into AbstractMediaPlayer's notify methods.
 * Preparation goes through the overridable onInternalPrepared, so a subclass can act before the
 * listeners hear of it. Size events carry a fixed 1:1 sample aspect ratio, as getVideoSarNum and
 * getVideoSarDen do. getDataSource returns the last URI or path set; a file descriptor source
 * leaves it unchanged.
 */
public class AndroidMediaPlayer extends AbstractMediaPlayer {
    private final MediaPlayer mInternalMediaPlayer = new MediaPlayer();
    private String mDataSource;

    public AndroidMediaPlayer() {
        MediaPlayer mp = mInternalMediaPlayer;
        mp.setOnPreparedListener(p -> onInternalPrepared());
        mp.setOnCompletionListener(p -> notifyOnCompletion());
        mp.setOnBufferingUpdateListener((p, percent) -> notifyOnBufferingUpdate(percent));
        mp.setOnSeekCompleteListener(p -> notifyOnSeekComplete());
        mp.setOnVideoSizeChangedListener((p, w, h) -> notifyOnVideoSizeChanged(w, h, 1, 1));
        mp.setOnErrorListener((p, what, extra) -> notifyOnError(what, extra));
        mp.setOnInfoListener((p, what, extra) -> notifyOnInfo(what, extra));
        mp.setOnTimedTextListener((p, text) ->
                notifyOnTimedText(text == null ? null : new IjkTimedText(text.getBounds(), text.getText())));
    }

    /** Called when the internal player is prepared; the ijk stand-in adds its start-on-prepared rule. */
    void onInternalPrepared() {
        notifyOnPrepared();
    }

    public MediaPlayer getInternalMediaPlayer() {
        return mInternalMediaPlayer;
    }

    public void setDisplay(SurfaceHolder sh) { mInternalMediaPlayer.setDisplay(sh); }

    public void setSurface(Surface surface) { mInternalMediaPlayer.setSurface(surface); }

    public void setDataSource(Context context, Uri uri) throws IOException {
        mInternalMediaPlayer.setDataSource(context, uri);
        mDataSource = uri.toString();
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mInternalMediaPlayer.setDataSource(context, uri, headers);
        mDataSource = uri.toString();
    }

    public void setDataSource(FileDescriptor fd) throws IOException { mInternalMediaPlayer.setDataSource(fd); }

    public void setDataSource(String path) throws IOException {
        mInternalMediaPlayer.setDataSource(path);
        mDataSource = path;
    }

    public String getDataSource() { return mDataSource; }

    public void prepareAsync() { mInternalMediaPlayer.prepareAsync(); }

    public void start() { mInternalMediaPlayer.start(); }

    public void stop() { mInternalMediaPlayer.stop(); }

    public void pause() { mInternalMediaPlayer.pause(); }

    public void setScreenOnWhilePlaying(boolean screenOn) { mInternalMediaPlayer.setScreenOnWhilePlaying(screenOn); }

    public int getVideoWidth() { return mInternalMediaPlayer.getVideoWidth(); }

    public int getVideoHeight() { return mInternalMediaPlayer.getVideoHeight(); }

    public int getVideoSarNum() { return 1; }

    public int getVideoSarDen() { return 1; }

    public boolean isPlaying() { return mInternalMediaPlayer.isPlaying(); }

    public void seekTo(long msec) { mInternalMediaPlayer.seekTo((int) msec); }

    public long getCurrentPosition() { return mInternalMediaPlayer.getCurrentPosition(); }

    public long getDuration() { return mInternalMediaPlayer.getDuration(); }

    public void release() { mInternalMediaPlayer.release(); }

    public void reset() { mInternalMediaPlayer.reset(); }

    public void setVolume(float leftVolume, float rightVolume) { mInternalMediaPlayer.setVolume(leftVolume, rightVolume); }

    public int getAudioSessionId() { return mInternalMediaPlayer.getAudioSessionId(); }

    public MediaInfo getMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.mMediaPlayerName = "android";
        return info;
    }

    public void setLogEnabled(boolean enable) { }

    public boolean isPlayable() { return true; }

    public void setAudioStreamType(int streamtype) { mInternalMediaPlayer.setAudioStreamType(streamtype); }

    public void setKeepInBackground(boolean keepInBackground) { }

    public void setWakeMode(Context context, int mode) { mInternalMediaPlayer.setWakeMode(context, mode); }

    public void setLooping(boolean looping) { mInternalMediaPlayer.setLooping(looping); }

    public boolean isLooping() { return mInternalMediaPlayer.isLooping(); }

    public ITrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] tracks = mInternalMediaPlayer.getTrackInfo();
        ITrackInfo[] result = new ITrackInfo[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            MediaPlayer.TrackInfo track = tracks[i];
            result[i] = new ITrackInfo() {
                public IMediaFormat getFormat() {
                    android.media.MediaFormat format = track.getFormat();
                    return new IMediaFormat() {
                        public int getInteger(String name) { return format == null || !format.containsKey(name) ? 0 : format.getInteger(name); }

                        public String getString(String name) { return format == null ? null : format.getString(name); }
                    };
                }

                public String getInfoInline() { return track.getTrackType() + "," + track.getLanguage(); }

                public String getLanguage() { return track.getLanguage(); }

                public int getTrackType() { return track.getTrackType(); }
            };
        }
        return result;
    }
}
