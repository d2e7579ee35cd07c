/*
 * A full-width view that plays one snap. playSnap picks a cached local file or a proxied network
 * URL, sizes the view from the snap's dimensions, and lets the player's prepared, info, completion
 * and error callbacks drive the loading bar, cover image and analytics. Two pause flags, one for
 * the page lifecycle and one for scrolling, are shared by onPause/onResume,
 * pauseVideo/continuePlay and onInfo so that playback stays stopped while either is set. Errors
 * are posted to a handler that reaches this controller through the activity and shows a retry
 * dialog. stopPlaySnap reports play time through playEnd, then destroys the player.
 */
package com.belvilor.android.vertical_streetdance.snap.controller;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.components.WeakHandler;
import com.belvilor.android.vertical_streetdance.keeper.HistoryKeeper;
import com.belvilor.android.vertical_streetdance.player.MediaPlayerWrapper;
import com.belvilor.android.vertical_streetdance.player.WqMediaPlayer;
import com.belvilor.android.vertical_streetdance.player.httpproxy.VideoCacheHttpProxy;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPlayActivity;
import com.belvilor.android.vertical_streetdance.snap.view.SnapPlayerView;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;
import com.belvilor.android.vertical_streetdance.utils.VideoSaveCameraUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SnapPlayController extends RelativeLayout implements WqMediaPlayer.OnInfoListener,
        WqMediaPlayer.OnPreparedListener,
        WqMediaPlayer.OnCompletionListener,
        WqMediaPlayer.OnErrorListener {

    private SnapPlayActivity mActivity;

    private SnapPlayerView mWqIjkPlayer;
    private RelativeLayout mVideoTimePPRl;
    private ImageView mSnapBg;
    private Snap mSnap;

    /**
     * Playback position taken at a pause or at buffering start. It is reported when buffering ends
     * and then reset to 0; 0 means nothing is pending.
     */
    private volatile long mSeekingPosition;
    /**
     * Holds either the moment a pause began or, once the pause ends, its length. It is 0 when
     * there was no pause.
     */
    private long mPauseTime;
    private boolean isPagePause;
    private boolean isScrollPause;
    private AlertDialog mPlayErrorDialog;
    private OnDoubleClickListener mOnDoubleClickListener;
    private ScreenReceiver mScreenReceiver;
    private ProgressBar mLoadingPb;
    private GestureDetectorCompat mGestureDetector;
    private SnapPlayHandler mHandler;

    /**
     * Moment the last buffering started, used to compute the wait reported at buffering end.
     */
    private long loadingTime;
    /**
     * Moment of first prepare. playEnd overwrites it with the play duration before resetting it to
     * 0.
     */
    private long mPlayStartTime;
    /**
     * Message codes handled by SnapPlayHandler.
     */
    private static final int PLAY_ERROR = 1;
    private static final int PLAY_NET_ERROR = 3;

    private static final int HIDE_CONTROLLER_DELAYED = 4;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SnapPlayController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SnapPlayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnapPlayController(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceivers();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unRegisterReceivers();
    }

    private void init() {
        // The cast requires this view to be hosted directly by a SnapPlayActivity; any other
        // context throws ClassCastException.
        mActivity = (SnapPlayActivity) getContext();
        inflate(getContext(), R.layout.include_snap_play_controller, this);
        mSnapBg = (ImageView) findViewById(R.id.img_snap_bg);
        mLoadingPb = (ProgressBar) findViewById(R.id.snap_play_pb_loading);
        mWqIjkPlayer = (SnapPlayerView) findViewById(R.id.ijk_player);
        // Probe size passed to the video view is 1,024,000.
        mWqIjkPlayer.mVideoView.setProbesize(1024 * 1000L);
        mVideoTimePPRl = (RelativeLayout) findViewById(R.id.rl_mediacontroller_time_pp);
        mHandler = new SnapPlayHandler(mActivity);
        mGestureDetector = new GestureDetectorCompat(getContext(), new SnapGestureListener());
        registerListeners();
    }

    private void registerListeners() {
        mWqIjkPlayer.registerOnInfoListener(this);
        mWqIjkPlayer.registerOnPreparedListener(this);
        mWqIjkPlayer.registerOnCompletionListener(this);
        mWqIjkPlayer.registerOnErrorListener(this);
        mWqIjkPlayer.setLooping(true);
        mWqIjkPlayer.setAlongShow(true);
        mVideoTimePPRl.setVisibility(GONE);
        // Returns true so this view consumes every touch; taps reach the controller only through
        // the gesture detector.
        setOnTouchListener((v, event) -> {
            mGestureDetector.onTouchEvent(event);
            return true;
        });
    }

    /**
     * Called from onAttachedToWindow and paired with unRegisterReceivers on detach. Each attach
     * registers a new receiver instance.
     */
    private void registerReceivers() {
        mScreenReceiver = new ScreenReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mActivity.registerReceiver(mScreenReceiver, intentFilter);
    }

    private void unRegisterReceivers() {
        if (mScreenReceiver != null) {
            mActivity.unregisterReceiver(mScreenReceiver);
        }
    }

    /**
     * On screen-off it pauses the player directly, without setting either pause flag.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        private boolean screenOn = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
                mWqIjkPlayer.pause();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
            }
        }
    }


    private void showLoading(boolean show) {
        if (show) {
            mLoadingPb.setVisibility(View.VISIBLE);
        } else {
            mLoadingPb.setVisibility(View.GONE);
        }
    }

    public void refreshSnap(Snap snap) {
        mSnap = snap;
    }

    /**
     * The cache is checked first, so a snap with a cached file plays offline and never reaches the
     * network or mobile-data checks. The cover's height keeps the snap's aspect ratio at screen
     * width. For example, a screen width of 1080 and a 720x1280 snap give 1080*1280/720 = 1920.
     * When width is 0 or less, the formula reduces to the snap's own height. The player and this
     * view are both sized to that height; onPrepared corrects it later from the real video size.
     */
    public void playSnap(Snap snap) {
        mSnap = snap;
        String localPath = VideoCacheHttpProxy.getCachedPath(mSnap.qudianId);
        if (TextUtils.isEmpty(localPath)) {
            startDownloadPlay();
        } else {
            startLocalPlay(localPath);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSnapBg.getLayoutParams();
        if (mSnap.width <= 0) {
            layoutParams.height = ScreenUtil.getScreenWidth(getContext()) * mSnap.height / ScreenUtil.getScreenWidth(getContext());
        } else {
            layoutParams.height = ScreenUtil.getScreenWidth(getContext()) * mSnap.height / mSnap.width;
        }
        ImageLoaderUtil.loadImage(mSnap.imgUrl, mSnapBg);
        mWqIjkPlayer.setVideoSize(ScreenUtil.getScreenWidth(mActivity), layoutParams.height, 1);
        mWqIjkPlayer.setBackgroundSize(ScreenUtil.getScreenWidth(mActivity), layoutParams.height);
        if (getLayoutParams() != null) {
            getLayoutParams().height = layoutParams.height;
        }
    }

    private void startLocalPlay(String localPath) {
        mWqIjkPlayer.getVideoView().setVideoPath(localPath);
    }

    private void startDownloadPlay() {
        // With no connection, a PLAY_NET_ERROR message is posted; the handler turns it into an
        // error dialog with analytics enabled.
        if (!NetworkUtil.isConnected(mActivity)) {
            mHandler.sendMessage(mHandler.obtainMessage(PLAY_NET_ERROR, getResources().getString(R.string.net_error)));
        } else {
            // The loading bar is shown before any dialog, so it stays visible while the user
            // decides.
            showLoading(true);
            final String url = VideoCacheHttpProxy.getInstance().getProxyUrl(mSnap.getPlayUrl(), mSnap.qudianId);
            // On mobile data, playback waits for the user's choice unless the
            // "flag_switch_mobile_play" preference is true. Choosing to stop calls
            // stopPlaySnap(true), which also finishes the activity.
            if (NetworkUtil.isMobileAvailable() && !PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_play", false)) {
                final CommonDialog commonDialog = new CommonDialog(mActivity);
                commonDialog.setMessage(mActivity.getString(R.string.mobile_net_tip));
                commonDialog.setPositiveListener("继续播放", (v) -> {
                    commonDialog.hidDialog();
                    Analytics.getInstance().event("plw", "wid:" + mSnap.qudianId, "type:ijkplay", "seq:" + mSnap.sequenceId, "ctag:", "wait:1");
                    mWqIjkPlayer.getVideoView().setVideoPath(url);
                });
                commonDialog.setCancelListener("停止播放", (v) -> {
                    commonDialog.hidDialog();
                    Analytics.getInstance().event("plw", "wid:" + mSnap.qudianId, "type:ijkplay", "seq:" + mSnap.sequenceId, "ctag:", "wait:0");
                    stopPlaySnap(true);
                });
                commonDialog.showDialog();
            } else {
                // When the preference allows it, mobile playback still shows a short tip before
                // the path is set.
                if (NetworkUtil.isMobileAvailable()) {
                    CommonUtil.showToast(mActivity, R.string.mobile_net_tip, Toast.LENGTH_SHORT);
                }
                mWqIjkPlayer.getVideoView().setVideoPath(url);
            }
        }
    }

    /**
     * A page resume does not restart playback while a scroll pause is still in effect;
     * continuePlay handles that case later.
     */
    public void onResume() {
        isPagePause = false;
        if (!isScrollPause) {
            // mPauseTime held the moment playback paused. From here on it holds the length of the
            // pause, which playEnd subtracts from the play duration.
            if (mPauseTime != 0) {
                mPauseTime = System.currentTimeMillis() - mPauseTime;
            }
            mWqIjkPlayer.start();
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Saves the pause time and position before pausing, so the resume can compute the pause length
     * and buffering analytics have a position.
     */
    public void onPause() {
        isPagePause = true;
        mPauseTime = System.currentTimeMillis();
        mSeekingPosition = mWqIjkPlayer.getCurrentPosition();
        mWqIjkPlayer.pause();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void continuePlay() {
        // Likewise a scroll pause that ends here, unless the page is paused too.
        if (isScrollPause && !isPagePause) {
            mPauseTime = System.currentTimeMillis() - mPauseTime;
        }
        isScrollPause = false;
        if (!mWqIjkPlayer.isPlaying() && !isPagePause) {
            mWqIjkPlayer.start();
        }
    }

    /**
     * Acts only when playback is running and neither pause is in effect, so the pause start time
     * is recorded once per pause.
     */
    public void pauseVideo() {
        if (mWqIjkPlayer.isPlaying() && !isScrollPause && !isPagePause) {
            mPauseTime = System.currentTimeMillis();
            mSeekingPosition = mWqIjkPlayer.getCurrentPosition();
            mWqIjkPlayer.pause();
            isScrollPause = true;
        }
    }

    @Override
    public boolean onInfo(MediaPlayerWrapper mp, int what, int extra) {
        switch (what) {
            // Rendering can begin after the page or scroll has paused, so playback is paused again
            // here. The cover image is hidden once the first frame shows.
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                showLoading(false);
                if (mWqIjkPlayer != null && (isPagePause || isScrollPause)) {
                    mWqIjkPlayer.pause();
                }
                mSnapBg.setVisibility(GONE);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                showLoading(true);
                loadingTime = System.currentTimeMillis();
                // A position already saved by a pause is kept; otherwise the current one is taken.
                if (mSeekingPosition == 0) {
                    mSeekingPosition = mWqIjkPlayer.getCurrentPosition();
                }
                break;
            // Playback resumes only when neither pause flag is set. A pending position triggers
            // one "pli" event with the wait time; for example, buffering from 1000 to 1450 ms
            // gives tm:450. The position is then cleared so the same buffering is not reported
            // twice.
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                showLoading(false);
                if (!isPagePause && !isScrollPause) {
                    mWqIjkPlayer.start();
                } else {
                    mWqIjkPlayer.pause();
                }
                if (mSeekingPosition > 0) {
                    Analytics.getInstance().event("pli",
                            "ctag:",
                            "seq:" + mSnap.sequenceId,
                            "point:" + mSeekingPosition,
                            "wid:" + mSnap.qudianId,
                            "tm:" + (System.currentTimeMillis() - loadingTime),
                            "ft:20",
                            "what:" + what,
                            "extra:" + extra,
                            "type:ijkplay");
                    mSeekingPosition = 0;
                }
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                if (SdkLevelUtil.isHoneycombOrLater()) {
                    mWqIjkPlayer.getVideoView().setRotation(extra);
                }
                break;
        }
        // Returns true for every info code, including unhandled ones.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayerWrapper mp) {
        // Resizes from the decoded video. For example, a screen width of 1080 and a 540x960 video
        // give 1080*960/540 = 1920. When the decoder reports width 0, the height comes from the
        // aspect ratio of the snap's videoSize. Layout changes only when the height differs from
        // the current one.
        mp.setPlaybackSpeed(1.0f);
        int width = mp.mIjkMediaPlayer.getVideoWidth();
        int height;
        if (width == 0) {
            height = (int) (ScreenUtil.getScreenWidth(mActivity) / VideoSaveCameraUtil.getAspectRatio(mSnap.videoSize));
        } else {
            height = ScreenUtil.getScreenWidth(mActivity) * mp.mIjkMediaPlayer.getVideoHeight() / width;
        }
        if (height != getLayoutParams().height) {
            mWqIjkPlayer.setVideoSize(ScreenUtil.getScreenWidth(mActivity), height, 1);
            mWqIjkPlayer.setBackgroundSize(ScreenUtil.getScreenWidth(mActivity), height);
            getLayoutParams().height = height;
        }
        // mPauseTime is 0 only before any pause, so the start time and the "istp" event are set on
        // the first prepare. A later prepare after a pause keeps the original start time.
        if (mPauseTime == 0) {
            mPlayStartTime = System.currentTimeMillis();
            Topic topic = mSnap.getTopic();
            Analytics.getInstance().event("istp",
                    "iid:" + mSnap.qudianId,
                    "tid:" + (topic == null ? "" : topic.cid),
                    "ctag:" + mSnap.ctag,
                    "seq:" + mSnap.sequenceId);
        }
        // History is recorded on every prepare, including re-prepares after a retry.
        new HistoryKeeper().recordSnapHis(mSnap);
        mWqIjkPlayer.toggleMediaControlsVisiblity();
    }

    @Override
    public void onCompletion(MediaPlayerWrapper mp) {
        // Shows the cover image again when playback completes.
        mSnapBg.setVisibility(VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayerWrapper mp, int what, int extra) {
        Analytics.getInstance().event("pvf",
                "what:" + what,
                "extra:" + extra,
                "ft:20",
                "wid:" + mSnap.qudianId,
                "ctag:",
                "seq:" + mSnap.sequenceId);
        mHandler.sendMessage(mHandler.obtainMessage(PLAY_ERROR, getResources().getString(R.string.VideoView_error_text_unknown)));
        return true;
    }

    /**
     * playEnd runs before the player is destroyed, and the pending auto-hide message is removed so
     * it cannot fire afterwards. Passing true also finishes the hosting activity.
     */
    public void stopPlaySnap(boolean finish) {
        mWqIjkPlayer.stopPlayback();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playEnd();
        mHandler.removeMessages(HIDE_CONTROLLER_DELAYED);
        if (mWqIjkPlayer != null) {
            mWqIjkPlayer.destroy();
        }
        if (finish) {
            mActivity.finish();
        }
    }

    /**
     * Sends the "ist" event and resets all timing state so a later play starts clean.
     */
    private void playEnd() {
        // Play duration is elapsed time minus the pause length in mPauseTime; zero when play never
        // started.
        mPlayStartTime = mPlayStartTime == 0 ? 0 : (System.currentTimeMillis() - mPlayStartTime - mPauseTime);
        if (mSnap != null) {
            Topic topic = mSnap.getTopic();
            Analytics.getInstance().event("ist",
                    "seq:" + mSnap.sequenceId,
                    "tid:" + (topic == null ? "" : topic.cid),
                    "sd:" + (mPlayStartTime > 0 ? mPlayStartTime : 1),
                    "ctag:" + mSnap.ctag,
                    "iid:" + mSnap.qudianId);
        }

        mPauseTime = 0;
        mPlayStartTime = 0;
        mSeekingPosition = 0;
    }


    /**
     * A static nested class holds no implicit reference to the controller. It finds the controller
     * through the weakly held activity and drops the message if the activity is gone, finishing,
     * or has no controller.
     */
    private static class SnapPlayHandler extends WeakHandler<SnapPlayActivity> {

        public SnapPlayHandler(SnapPlayActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            SnapPlayActivity snapPlayActivity = getOwner();
            if (null == snapPlayActivity || snapPlayActivity.isFinishing()) {
                return;
            }
            SnapPlayController playController = snapPlayActivity.getPlayController();
            if (null == playController) {
                return;
            }
            switch (msg.what) {
                case PLAY_NET_ERROR:
                    playController.showErrorDialog(true, (String) msg.obj);
                    break;
                case PLAY_ERROR:
                    playController.showErrorDialog(false, (String) msg.obj);
                break;
                case HIDE_CONTROLLER_DELAYED:
                    playController.mVideoTimePPRl.setVisibility(GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing while the player is playing or buffering. After the first dialog is built,
     * later calls only re-show it, so it keeps the first call's message and analytics flag. The
     * positive button stops playback and finishes the activity; the negative button calls playSnap
     * again with the same snap.
     */
    private void showErrorDialog(final boolean analytics, String errorMsg) {
        if (mWqIjkPlayer.isPlaying() || mWqIjkPlayer.isBuffering()) {
            return;
        }
        if (mPlayErrorDialog != null) {
            if (!mPlayErrorDialog.isShowing() && !mActivity.isFinishing()) {
                mPlayErrorDialog.show();
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(errorMsg);
        builder.setPositiveButton("看别的", (dialog, which) -> {
            if (analytics) {
                Analytics.getInstance().event("pes", "wid:" + mSnap.qudianId, "type:ijkplay", "seq:" + mSnap.sequenceId, "ctag:", "try:0");
            }
            stopPlaySnap(true);
        });
        builder.setNegativeButton("再试试", (dialog, which) -> {
            if (analytics) {
                Analytics.getInstance().event("pes", "wid:" + mSnap.qudianId, "type:ijkplay", "seq:" + mSnap.sequenceId, "ctag:", "try:1");
            }
            playSnap(mSnap);
        });
        // A finishing activity gets no dialog, and mPlayErrorDialog stays null, so the next call
        // tries to build one again.
        if (!mActivity.isFinishing()) {
            mPlayErrorDialog = builder.show();
        }
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        mOnDoubleClickListener = onDoubleClickListener;
    }

    private class SnapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mOnDoubleClickListener != null) {
                mOnDoubleClickListener.onDoubleClick(e);
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            mHandler.removeMessages(HIDE_CONTROLLER_DELAYED);
            if (mVideoTimePPRl.getVisibility() != VISIBLE) {
                mVideoTimePPRl.setVisibility(VISIBLE);
                mHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER_DELAYED, 2000);
            } else {
                mVideoTimePPRl.setVisibility(GONE);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Callback for double taps on the player area, set through setOnDoubleClickListener.
     */
    public interface OnDoubleClickListener {

        void onDoubleClick(MotionEvent e);
    }

}
