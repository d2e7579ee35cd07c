/*
 * Plays a pre-roll advertisement video in the player's preview container before the main video
 * resumes. startAdPreview hides the main video, sets the play mode and orientation, and loads the
 * ad URI into a VideoView. The VideoView callbacks drive the rest: prepared starts a
 * once-per-second countdown through the handler, while completion, error or an allowed skip call
 * stopVideoPreview, which tears the overlay down and hands control back to PlayView.insertPlay.
 * Taps on the overlay open a live room, a web page or an APK download, depending on the ad's type
 * and action fields. The isPlaying flag is shared by all of these paths and gates the countdown,
 * pause, resume, stop and click handling.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.SystemUtil;
import com.belvilor.android.vertical_streetdance.ad.manager.DownloadApkManager;
import com.belvilor.android.vertical_streetdance.ad.model.WaquPreAd;
import com.belvilor.android.vertical_streetdance.components.WeakHandler;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;

/**
 * 播放预览广告
 */
public class PlayPreView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, View.OnClickListener {

    /**
     * Message code for the countdown tick; the handler reposts it to itself every second while the
     * ad plays.
     */
    private final int REFRESH_VIDEO_TIME = 1001;//刷新广告时间

    private PlayView mPlay;
    private PlayActivity mActivity;

    private int mVideoWidth;
    private int mVideoHeight;

    private RelativeLayout mAdController;
    private RelativeLayout mContentView;
    private VideoView mVideoView;
    private TextView mPreVideoTimeTv;
    private ProgressBar mLoadingPb;//加载视频进度条

    private WaquPreAd mPreAd;

    private Video mVideo;

    /**
     * The handler holds the activity weakly, and its guard drops the loop once that activity is
     * gone or finishing.
     */
    private MyHandler mHandler;

    /**
     * Set only by startAdPreview and cleared only by stop, so a second stop call does nothing and
     * the countdown loop ends on its next tick.
     */
    private boolean isPlaying;

    /**
     * Construction already attaches the overlay and makes the container visible through
     * initVideoView, even before startAdPreview is called.
     */
    public PlayPreView(PlayActivity activity, PlayView play, WaquPreAd preAd, Video video) {
        this.mActivity = activity;
        this.mPlay = play;
        this.mPreAd = preAd;
        this.mVideo = video;
        mHandler = new MyHandler(mActivity);
        mContentView = (RelativeLayout) play.findViewById(R.id.layout_pre_view);
        mAdController = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.include_video_preview, null);
        mPreVideoTimeTv = (TextView) mAdController.findViewById(R.id.tv_pre_video_time);
        mVideoView = (VideoView) mAdController.findViewById(R.id.pre_video_view);
        mLoadingPb = (ProgressBar) mAdController.findViewById(R.id.pb_ad_preview_loading);

        initVideoView();

        mAdController.setOnClickListener(this);
        mPreVideoTimeTv.setOnClickListener(this);
    }

    /**
     * Reuses this instance for another ad; initVideoView re-adds the overlay that stop removed
     * from the container.
     */
    public void setViewData(WaquPreAd preAd, Video video) {
        this.mPreAd = preAd;
        this.mVideo = video;
        initVideoView();
    }

    /**
     * 初始化播放器
     */
    private void initVideoView() {
        mVideoWidth = ScreenUtil.getScreenWidth(mActivity);
        // The height follows the player's aspect ratio and is truncated by the int cast, e.g.
        // width 1080 × ratio 0.5625 = 607.5 → 607.
        mVideoHeight = (int) (ScreenUtil.getScreenWidth(mPlay.getContext()) * mPlay.getAspectRatio());

        mContentView.setVisibility(View.VISIBLE);
        // The getParent check keeps the overlay from being added twice, because Android's addView
        // throws for a view that already has a parent.
        if (mContentView != null && mAdController.getParent() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mVideoWidth, mVideoHeight);
            mContentView.addView(mAdController, params);
        }
        // The countdown label stays hidden until the first handler tick after the video is
        // prepared.
        mPreVideoTimeTv.setVisibility(View.GONE);
    }

    /**
     * 设置广告剩余时间
     */
    private void setLeftTime(long time) {
        // When time is zero or negative the label is left unchanged, so the last shown text stays
        // until the preview stops.
        if (time > 0) {
            mPreVideoTimeTv.setVisibility(View.VISIBLE);
            // These labels match the skip rules in onClick: 0 cannot be skipped, 2 needs a
            // logged-in session, and any other value can be skipped directly.
            if (mPreAd.skipType == 0) {
                mPreVideoTimeTv.setText("推广  |  " + time + "秒");
            } else if (mPreAd.skipType == 2) {
                if (!Session.getInstance().isLogined()) {
                    mPreVideoTimeTv.setText("登录可跳过  |  " + time + "秒");
                } else {
                    mPreVideoTimeTv.setText("跳过  |  " + time + "秒");
                }
            } else {
                mPreVideoTimeTv.setText("跳过  |  " + time + "秒");
            }
        }
    }

    class MyHandler extends WeakHandler<PlayActivity> {
        public MyHandler(PlayActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The loop stops itself when the ad is no longer playing, the activity is finishing,
            // or the ad has no positive duration; it then clears any queued tick.
            if (!isPlaying || getOwner() == null || getOwner().isFinishing() || mPreAd == null
                    || mVideoView == null || mPreAd.duration <= 0) {
                removeMessages(REFRESH_VIDEO_TIME);
                return;
            }
            switch (msg.what) {
                case REFRESH_VIDEO_TIME:
                    mPreVideoTimeTv.setVisibility(View.VISIBLE);
                    // Remaining seconds equal the ad's declared duration minus whole seconds
                    // played, e.g. duration 15 and position 4300 ms → 15 − 4 = 11.
                    long time = mPreAd.duration - (mVideoView.getCurrentPosition() / 1000);
                    setLeftTime(time);
                    // Reposting before any end check keeps ticking past zero; the loop ends only
                    // through the guard above.
                    sendEmptyMessageDelayed(REFRESH_VIDEO_TIME, 1000);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 播放广告视频
     */
    public void startAdPreview() {
        // The flag is raised first so that an early failure in playVideo still lets stop tear
        // everything down.
        isPlaying = true;
        showLoading(true);
        mPlay.hideVideoView();
        // Any mode other than landscape is mapped to portrait before switching.
        if (mActivity.getPlayMode() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mPlay.switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, false);
        } else {
            mPlay.switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
        }
        // Reapplies the user's auto-rotate preference after the play-mode switch.
        initRequestedOrientation();
        playVideo();
    }

    /**
     * Based on container visibility, not on isPlaying, so this is already true after construction
     * or setViewData.
     */
    public boolean isAdShown() {
        return mContentView.getVisibility() == View.VISIBLE;
    }

    /**
     * 停止预览并继续播放正片
     */
    public void stopVideoPreview() {
        // insertPlay is called even when stop did nothing because the preview was already stopped.
        stop(false);
        mPlay.insertPlay();
    }

    public void stop(boolean finish) {
        // This guard makes stop idempotent, so completion, error and skip can each call it safely
        // after another one has run.
        if (isPlaying) {
            isPlaying = false;
            mVideoView.stopPlayback();
            // The overlay is detached here, so setViewData must run before the instance can show
            // an ad again.
            if (mContentView != null && mAdController.getParent() != null) {
                mContentView.removeView(mAdController);
            }
            //显示播放界面
            mPlay.showVideoView();
            initRequestedOrientation();
            mHandler.removeMessages(REFRESH_VIDEO_TIME);
            // Hiding the container makes isAdShown return false.
            mContentView.setVisibility(View.GONE);
        }
    }

    /**
     * 按用户设置开启屏幕自动旋转
     */
    private void initRequestedOrientation() {
        // The preference defaults to true, so rotation is enabled unless the user turned it off; a
        // user lookup failure is only logged and the orientation is left as it is.
        try {
            UserInfo info = Session.getInstance().getUserInfo();
            if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR &&
                    PrefsUtil.getProfileBooleanPrefs(info, "flag_pre_auto_rotate", true)) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
    }

    public void pause() {
        if (isPlaying) {
            mVideoView.pause();
        }
    }

    public void resume() {
        // This check avoids restarting a video that is already running, e.g. when resume follows a
        // pause that never happened.
        if (isPlaying && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }

    private void playVideo() {
        try {
            // The listeners are set before the URI so that the prepared, completion and error
            // callbacks reach this object.
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnPreparedListener(this);
            mVideoView.setOnErrorListener(this);
            // Any exception while setting up playback or logging the event is caught below, and
            // the preview is abandoned in favour of the main video.
            mVideoView.setVideoURI(Uri.parse(mPreAd.preurl));
            mVideoView.start();
            // The refer suffix is "_gpre" when the ad carries a waquAdvert and "_pre" otherwise,
            // e.g. refer "home" gives "home_gpre"; the adid comes from the same object.
            Analytics.getInstance().event("addis",
                    "seq:" + (mActivity.getCurVideo() == null ? "" : mActivity.getCurVideo().sequenceId),
                    "adid:" + (mPreAd == null ? "" : (mPreAd.waquAdvert == null ?
                            mPreAd.adid : mPreAd.waquAdvert.adid)),
                    "ctag:" + (StringUtil.isNull(mPreAd.ctag) ? "" : mPreAd.ctag),
                    "refer:" + (mPreAd == null ? mActivity.getRefer() + "_pre" : mPreAd.waquAdvert == null ?
                            mActivity.getRefer() + "_pre" : mActivity.getRefer() + "_gpre"),
                    "rseq:" + mActivity.getReferSeq(), "wid:" + (mVideo == null ? "" : mVideo.wid));
        } catch (Exception e) {
            LogUtil.e(e);
            stopVideoPreview();
        }
    }

    private void startVideoPlayback() {
        try {
            // Called from onPrepared; the hasMessages check keeps a second prepared callback from
            // starting a second countdown loop.
            showLoading(false);
            //发送刷新时间
            if (!mHandler.hasMessages(REFRESH_VIDEO_TIME)) {
                mHandler.sendEmptyMessage(REFRESH_VIDEO_TIME);
            }
        } catch (Exception e) {
            LogUtil.e(e);
            stopVideoPreview();
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // A zero width or height is ignored, so the current layout size is kept.
        if (videoWidth != 0 && videoHeight != 0) {
            LogUtil.d("-------width = " + videoWidth + ", height = " + videoHeight);
            mVideoView.getLayoutParams().width = videoWidth;
            mVideoView.getLayoutParams().height = videoHeight;
            mAdController.getLayoutParams().width = videoWidth;
            mAdController.getLayoutParams().height = videoHeight;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The preview is torn down before the completion event is logged; the refer here is always
        // given the "_gpre" suffix.
        stopVideoPreview();
        Analytics.getInstance().event("adst",
                "seq:" + (mActivity.getCurVideo() == null ? "" : mActivity.getCurVideo().sequenceId),
                "type:video_pre", "adid:" + (mPreAd == null ? "" : mPreAd.adid),
                "wid:" + (mVideo == null ? "" : mVideo.wid),
                "refer:" + mActivity.getRefer() + "_gpre");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        startVideoPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so VideoView does not show its own error
        // dialog; playback falls back to the main video.
        stopVideoPreview();
        return true;
    }

    /**
     * 显示正在加载视频
     */
    private void showLoading(boolean isShow) {
        mLoadingPb.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps on the overlay do nothing once the preview has stopped.
        if (v == mAdController) {
            if (isPlaying) {
                if (mPreAd == null) {
                    return;
                }
                if ("waqu_live".equals(mPreAd.adType) && mPreAd.live != null) {//挖趣live
                    // A live ad opens the live activity and then finishes the player activity
                    // instead of resuming the main video.
                    AvLiveActivity.invoke(mActivity, false, mPreAd.live, mActivity.getRefer() + "_pre", 0);
                    Analytics.getInstance().event("adcli",
                            "seq:" + (mActivity.getCurVideo() == null ? "" : mActivity.getCurVideo().sequenceId),
                            "type:video_pre", "adid:" + (mPreAd == null ? "" : (mPreAd.waquAdvert == null ?
                                    mPreAd.adid : mPreAd.waquAdvert.adid)),
                            "ctag:" + (StringUtil.isNull(mPreAd.ctag) ? "" : mPreAd.ctag),
                            "wid:" + (mVideo == null ? "" : mVideo.wid),
                            "refer:" + mActivity.getRefer() + "_pre",
                            "sd:" + (mVideoView == null ? 0 : mVideoView.getCurrentPosition()));
                    mActivity.finish();
                } else if ("waqu_ad".equals(mPreAd.adType) && mPreAd.waquAdvert != null) {//挖趣广告
                    // Other ad types and live ads without a live object fall through with no
                    // action.
                    doWaquAdvertAction();
                }
            }
        } else if (v == mPreVideoTimeTv) {//跳过
            // Computed once so that the skip event and the login screen get the same refer value.
            String refer = mPreAd == null ? mActivity.getRefer() + "_pre" : mPreAd.waquAdvert == null ?
                    mActivity.getRefer() + "_pre" : mActivity.getRefer() + "_gpre";
            // The skip event is logged before the skip rules are checked, so refused skips are
            // counted too.
            Analytics.getInstance().event("adskip",
                    "seq:" + (mActivity.getCurVideo() == null ? "" : mActivity.getCurVideo().sequenceId),
                    "type:video_pre", "adid:" + (mPreAd == null ? "" : (mPreAd.waquAdvert == null ?
                            mPreAd.adid : mPreAd.waquAdvert.adid)),
                    "wid:" + (mVideo == null ? "" : mVideo.wid),
                    "refer:" + refer,
                    "sd:" + (mVideoView == null ? 0 : mVideoView.getCurrentPosition()));
            if (mPreAd.skipType == 0) {//不能跳过
                return;
            } else if (mPreAd.skipType == 2
                    && !Session.getInstance().isLogined()) {//需要登录跳过
                // Skipping is refused and the login screen opens; the ad keeps playing underneath.
                LoginControllerActivity.invoke(mActivity, 0,
                        refer, mActivity.getString(R.string.login_tip_commmon), "");
                return;
            } else {
                // The server is notified before teardown, while mPreAd still describes the skipped
                // ad.
                recordAdJump();
                stopVideoPreview();
            }
        }
    }

    /**
     * 挖趣广告动作
     */
    protected void doWaquAdvertAction() {
        // The click is logged before the network check, so taps made while offline are counted as
        // well.
        clickAdAnlaytics();
        if (!NetworkUtil.isConnected(mActivity)) {
            // Offline taps only show a toast, and the ad keeps playing.
            CommonUtil.showToast(mActivity.getString(R.string.no_net_error));
        } else {
            // An APK that is already downloading ends the preview at once, whatever the advert's
            // action.
            if (SystemUtil.isAppDownloading(mPreAd.waquAdvert.url)) {//正在下载
                CommonUtil.showToast("正在下载...");
                stopVideoPreview();
                return;
            }
            if (StringUtil.isNotNull(mPreAd.waquAdvert.packageName)) {
                // The app status is only read when a package name exists; with action 1, any
                // status other than 0 starts the download without a prompt.
                int status = SystemUtil.getAppStatus(mActivity, mPreAd.waquAdvert);
                if (mPreAd.waquAdvert.action == 1) {//下载apk
                    if (SystemUtil.isAppDownloading(mPreAd.waquAdvert.url)) {//正在下载
                        CommonUtil.showToast("正在下载...");
                        stopVideoPreview();
                        return;
                    }
                    if (status != 0) {
                        downLoadApp();
                        return;
                    }
                }
            }
            // Action 2 opens the web page and ends the preview; every other case, including action
            // 1 with status 0 or no package name, goes to the download prompt.
            if (mPreAd.waquAdvert.action == 2) {//跳转网页
                Message message = new Message();
                message.url = mPreAd.waquAdvert.url;
                message.title = mPreAd.waquAdvert.title;
                message.refer = "pgamedetail";
                message.source = mActivity.getRefer() + "_gpre";
                CommonWebviewActivity.invoke(mActivity, message);
                stopVideoPreview();
            } else {//下载提示
                checkDownApp();
            }
        }
    }

    /**
     * 点击广告统计
     */
    private void clickAdAnlaytics() {
        // Live ads and plain ads have no waquAdvert, so this click event is only logged for
        // advert-type ads.
        if (mPreAd == null || mPreAd.waquAdvert == null) {
            return;
        }
        Analytics.getInstance().event("adcli",
                "seq:" + (mActivity.getCurVideo() == null ? "" : mActivity.getCurVideo().sequenceId),
                "type:video_pre", "adid:" + mPreAd.waquAdvert.adid,
                "ctag:" + (StringUtil.isNull(mPreAd.ctag) ? "" : mPreAd.ctag),
                "wid:" + (mVideo == null ? "" : mVideo.wid), "refer:" + mActivity.getRefer() + "_gpre",
                "title:" + mPreAd.waquAdvert.title,
                "rseq:" + mActivity.getReferSeq(),
                "sd:" + (mVideoView == null ? 0 : mVideoView.getCurrentPosition()));
    }

    /**
     * 检测是否需要提示下载
     */
    private void checkDownApp() {
        // While the dialog is open the ad keeps playing, and "cancel" leaves it playing.
        if (mPreAd.waquAdvert.isDownloadTip) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("温馨提示");
            // On mobile data the prompt warns about the network; otherwise it names the app, using
            // the title when appName is empty.
            if (NetworkUtil.isMobileAvailable()) {
                builder.setMessage("当前是移动网络,确认下载吗?");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The isFinishing check keeps a late tap on a closing activity from
                        // starting a download.
                        if (!mActivity.isFinishing()) {
                            dialog.dismiss();
                            downLoadApp();
                        }
                    }
                });
            } else {
                builder.setMessage("确认下载" + (TextUtils.isEmpty(mPreAd.waquAdvert.appName) ?
                        mPreAd.waquAdvert.title : mPreAd.waquAdvert.appName) + "？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!mActivity.isFinishing()) {
                            dialog.dismiss();
                            downLoadApp();
                        }
                    }
                });
            }
            // Showing a dialog for a finishing activity would fail, so the prompt is skipped and
            // nothing is downloaded.
            if (!mActivity.isFinishing()) {
                builder.show();
            }
        } else {
            downLoadApp();
        }
    }

    /**
     * 下载应用
     */
    private void downLoadApp() {
        // The download service is started before the advert is queued on the manager, and the
        // preview then ends so the main video resumes.
        DownloadApkManager.startApkDownLoadService();
        DownloadApkManager.getInstance().startApkDownLoad(mPreAd.waquAdvert);
        stopVideoPreview();
    }

    /**
     * 统计预览广告跳过
     */
    private void recordAdJump() {
        // Reported only when online and the ad has an adid; the request is fire-and-forget.
        if (NetworkUtil.isConnected(mActivity) && mPreAd != null && !StringUtil.isNull(mPreAd.adid)) {
            new StringRequestWrapper() {

                @Override
                protected String generalUrl() {
                    // Builds a GET URL for the skip endpoint carrying the adid parameter.
                    ParamBuilder builder = new ParamBuilder();
                    builder.append("adid", mPreAd.adid);
                    return WaquAPI.getInstance().parseGetUrl(builder.getParamList(),
                            WaquAPI.getInstance().JUMP_PRE_AD_URL);
                }

                @Override
                protected void onSuccess(String resultStr) {

                }

                @Override
                protected void onAuthFailure(int errorCode) {

                }

                @Override
                protected void onError(int errorNo, VolleyError error) {

                }
            }.start();
        }
    }
}
