/*
 * Routes playback requests to a PlayView found inside a PlayController, and reports screen-mode
 * changes and the end of playback to one OnPlayListener. Construction links the three, handing
 * this object back to both the view and the controller as their helper. Most methods forward
 * straight to the PlayView; stopPlayVideo adds the end callback and an optional analytics event,
 * and onBackPressed chooses between leaving full screen and stopping. The refer string set by
 * playVideos is kept for later reads through getRefer.
 */
package com.belvilor.android.vertical_streetdance.player;

import android.content.pm.ActivityInfo;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.player.mc.PlayController;
import com.belvilor.android.vertical_streetdance.player.playview.PlayView;

/**
 * 播放控制类
 */
public class Player {

    private PlayController mPlayController;

    private PlayView mPlayView;

    /**
     * Stays empty until playVideos sets it.
     */
    private String mRefer = "";

    private OnPlayListener mPlayListener;

    public interface OnPlayListener {

        public void onScreenModeChange(int mode);

        public void onPlayEnd(boolean switchFull);
    }

    /**
     *          控制器
     */
    public Player(PlayController controller) {
        this.mPlayController = controller;
        init();
    }

    /**
     * The controller must contain a PlayView with id playview_layer, or the cast or the next call
     * fails; afterwards both the view and the controller hold a reference back to this Player.
     */
    private void init() {
        mPlayView = (PlayView) mPlayController.findViewById(R.id.playview_layer);
        mPlayView.setPlayHelper(this);
        mPlayController.setPlayHelper(this);
    }

    public PlayController getPlayController() {
        return mPlayController;
    }

    /**
     *
     *          跳转到pos
     */
    public void seekToPos(long pos) {
        mPlayView.seekToPos(pos);
    }

    /**
     *
     *          播放视图
     */
    public PlayView getPlayView() {
        return mPlayView;
    }


    /**
     *
     *          播放的类型
     */
    public int getPlayMode() {
        return mPlayView.getPlayMode();
    }

    /**
     *
     *          播放的时长
     */
    public long getDuration() {
        return mPlayView.getDuration();
    }

    /**
     *
     *          当前时间
     */
    public long getCurrentPosition() {
        return mPlayView.getCurrentPosition();
    }

    /**
     *
     *          改变模式
     */
    public void changePlayMode(int mode){
        // Only notifies the listener; the PlayView's own mode is not changed here, and with no
        // listener the call does nothing.
        if (mPlayListener != null){
            mPlayListener.onScreenModeChange(mode);
        }
    }

    /**
     *
     *          播放视频
     */
    public void playVideos(Video video, String refer) {
        setRefer(refer);
        mPlayView.play(video);
    }

    /**
     *
     *          停止播放视频
     */
    public void stopPlayVideo(boolean finish, boolean needSendEvent) {
        // Stops the view first, then tells the listener, passing finish on as switchFull.
        mPlayView.stop(finish);

        if (mPlayListener != null){
            mPlayListener.onPlayEnd(finish);
        }

        if (needSendEvent) {
            // A null current video skips the event; dd is 1 when FileHelper.downloadVideo(wid)
            // returns true and 0 otherwise.
            Video video = mPlayView.getCurrentVideo();
            if (video != null)
                Analytics.getInstance().event("pvs", "wid:" + video.wid, "seq:" + video.sequenceId,
                        "dd:" + (FileHelper.downloadVideo(video.wid)?1:0), "prestp:" + mPlayView.isPreStp());
        }
    }

    /**
     *
     *          返回播放
     */
    public void onBackPressed() {
        // While the view is locked, back does nothing here.
        if (!mPlayView.isLocked()) {
            if (mPlayView.getCurrentVideo() != null) {
                // Source type 2 has its own rule: a full-screen live video only leaves full
                // screen, otherwise playback stops and the event is sent.
                if (mPlayView.getCurrentVideo().sourceType == 2) {
                    if (mPlayView.isLiveVideoFullScreen()) {
                        mPlayView.switchLiveVideoMode();
                    } else {
                        stopPlayVideo(true, true);
                    }
                } else {
                    // In portrait, back stops playback; in any other mode it switches to
                    // portrait without stopping. A null current video is handled the same way.
                    if (mPlayView.getPlayMode() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        stopPlayVideo(true, true);
                    } else {
                        mPlayView.switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
                    }
                }
            } else {
                if (mPlayView.getPlayMode() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    stopPlayVideo(true, true);
                } else {
                    mPlayView.switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
                }
            }
        }
    }

    /**
     *
     *          开始
     */
    public void resume() {
        mPlayView.resume();
    }


    /**
     *
     *          暂停
     */
    public void pause() {
        mPlayView.pause();
    }

    public String getRefer() {
        return mRefer;
    }

    private void setRefer(String refer) {
        this.mRefer = refer;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.mPlayListener = listener;
    }

    public void prePlayer() {
        mPlayView.prePlayView();
    }
}
