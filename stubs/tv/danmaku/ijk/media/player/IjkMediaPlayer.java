// Stand-in for ijkplayer's native player: hands the work on to Android's MediaPlayer. Native libraries and
// profiling are no-ops; the background-music mixing of the maker's build is not done (only the volume of
// track 0, the video's own sound, is applied).
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    private final MediaPlayer mPlayer = new MediaPlayer();
    private float mSpeed = 1f;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;

    /**
     * An empty body here; ijkplayer's loadLibrariesOnce loads its native libraries, through
     * libLoader or through System.loadLibrary when libLoader is null.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /**
     * An empty body here, as is native_profileEnd below; in ijkplayer both call into its native
     * profiler.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public IjkMediaPlayer() {
        mPlayer.setOnPreparedListener(mp -> {
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
        });
        mPlayer.setOnCompletionListener(mp -> {
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(this);
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> mOnErrorListener != null && mOnErrorListener.onError(this, what, extra));
        mPlayer.setOnInfoListener((mp, what, extra) -> mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra));
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (mOnBufferingUpdateListener != null) mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        });
        mPlayer.setOnSeekCompleteListener(mp -> {
            if (mOnSeekCompleteListener != null) mOnSeekCompleteListener.onSeekComplete(this);
        });
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        mPlayer.setDataSource(context, uri);
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    public void start() {
        mPlayer.start();
        if (mSpeed != 1f) {
            applySpeed();
        }
    }

    public void pause() {
        mPlayer.pause();
    }

    public void seekTo(long msec) {
        mPlayer.seekTo((int) msec);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void release() {
        mPlayer.release();
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    @Override
    public void setVolume(float left, float right) {
        mPlayer.setVolume(left, right);
    }

    @Override
    public void setSpeed(float speed) {
        mSpeed = speed;
        // The speed is applied only while playing, because MediaPlayer.setPlaybackParams with a
        // nonzero speed would start a paused or prepared player, which ijkplayer's setSpeed does
        // not do; a speed stored before playback is applied by start().
        if (mPlayer.isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        // Below API 23 the speed is stored but never applied, unlike ijkplayer, which sets the
        // rate in its native player on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
        }
    }

    /** Track 0 is the video's own sound; other tracks (background music) are not played. */
    public void setOutputAudioVolume(int track, float volume) {
        if (track == 0) {
            mPlayer.setVolume(volume, volume);
        }
    }

    public void setBackgroundMusicPath(String path) {
    }

    public void setBackgroundMusicInsertTime(long time) {
    }

    public void setBackgroundMusicRegion(long start, long end) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }
}
