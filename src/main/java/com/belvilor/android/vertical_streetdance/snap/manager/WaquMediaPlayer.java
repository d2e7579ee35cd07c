/*
 * Resolves a Music item's playable URL through VideoUrlAuther on one background thread and plays
 * it in a looping MediaPlayer, showing a progress dialog while it works. There are two entry
 * paths: parseMusic only resolves the URL, writes it into the Music and reports through
 * ParseMusicListener, while setDataSource resolves the URL and then prepares and starts playback.
 * Both paths replace mVideoResolu before queuing their task, and the task reads the parse result
 * from that field. Because the pool has one thread, queued parses run one at a time in submission
 * order.
 */
package com.belvilor.android.vertical_streetdance.snap.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;

import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoUrlAuther;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.content.Music;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用MediaPlayer解析音乐
 *
 */
public class WaquMediaPlayer implements MediaPlayer.OnPreparedListener {

    /**
     * Set to loop in the constructor, so prepared music repeats until paused; release() frees it
     * and nothing here creates a new one.
     */
    private MediaPlayer mPlayer;//通过解析的url获取音频
    private VideoUrlAuther parser;//解析音乐url的类
    private Activity mActivity;
    private Music mMusic;
    private VideoResolu mVideoResolu;

    private ProgressDialog mProgressDialog;
    private ExecutorService executorService;//解析url线程池
    /**
     * True only after the latest startPlay got through prepare() without an IOException; cleared
     * before each new data source.
     */
    private boolean mPrepared;

    public WaquMediaPlayer(Activity context) {
        mActivity = context;
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(true);
        mPlayer.setOnPreparedListener(this);
        parser = new VideoUrlAuther();
        executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Both callbacks run on the executor thread, not the UI thread, and each parseMusic call
     * triggers exactly one of them.
     */
    public interface ParseMusicListener {
        void parseMusicSuccess(Music music);

        void parseMusicFail();
    }

    private void syncParse() {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Parse exceptions are logged and swallowed; success is judged only by whether
                    // playUrl.url was filled in.
                    parser.parse(mMusic, mVideoResolu, true);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                if (mVideoResolu != null && mVideoResolu.playUrl != null && StringUtil.isNotNull(mVideoResolu.playUrl.url)) {
                    startPlay(mVideoResolu.playUrl.url);
                    // If prepare failed, mPrepared stays false and playback is not started.
                    if (mPrepared) {
                        play();
                    }
                }
            }
        });
    }

    public void parseMusic(final Music music, final ParseMusicListener listener) {
        // On the first call the dialog is created; on later calls it is shown again only if the
        // activity is not finishing and the dialog is hidden.
        if (mProgressDialog == null) {
            mProgressDialog = MProgressDialog.dialog(mActivity, "音乐准备中...");
        } else if (!mActivity.isFinishing() && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        mVideoResolu = new VideoResolu(music.musicId, "");
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    parser.parse(music, mVideoResolu, true);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                // The dialog is dismissed before either callback, whether or not the parse
                // succeeded.
                if (!mActivity.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (mVideoResolu != null && mVideoResolu.playUrl != null && StringUtil.isNotNull(mVideoResolu.playUrl.url)) {
                    // The resolved URL is written into the caller's Music, so the listener
                    // receives the same object with its url set.
                    music.url = mVideoResolu.playUrl.url;
                    if (null != listener) {
                        listener.parseMusicSuccess(music);
                    }
                } else {
                    if (null != listener) {
                        listener.parseMusicFail();
                    }
                }
            }
        });
    }

    public void setDataSource(Music music) {
        if (mProgressDialog == null) {
            mProgressDialog = MProgressDialog.dialog(mActivity, "音乐准备中...");
        } else if (!mActivity.isFinishing() && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        // Kept in a field because the queued task parses mMusic rather than a captured argument.
        mMusic = music;

        mVideoResolu = new VideoResolu(mMusic.musicId, "");
        syncParse();
    }

    /**
     * Runs on the executor thread; reset() returns the player to the idle state that setDataSource
     * requires, and prepare() blocks until the media is ready.
     */
    private void startPlay(String music_url) {
        if (!StringUtil.isNull(music_url) && mPlayer != null) {
            mPlayer.pause();
            mPlayer.reset();
            mPrepared = false;
            try {
                mPlayer.setDataSource(music_url);
                mPlayer.prepare();
                mPrepared = true;
            } catch (IOException e) {
                e.printStackTrace();
                // After a failed setDataSource or prepare, the player is reset to idle so the next
                // startPlay can set a source again.
                mPlayer.reset();
                if (!mActivity.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    private void play() {
        // Guard so start() is not issued while already playing.
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * Hides the "preparing" dialog once the player reports it is prepared.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
