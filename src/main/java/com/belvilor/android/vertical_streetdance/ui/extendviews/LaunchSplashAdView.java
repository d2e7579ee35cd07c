/*
 * Chooses a launch-screen splash ad and runs its lifecycle on the LaunchActivity views and
 * handler. checkShowAd either shows only the app's own server ad, fetched by WaQuAdRequestTask, or
 * starts a third-party SDK splash with the own request running beside it as a fallback. The two
 * sides race, so they coordinate through shared flags: bdAdLoadSuccess, bdAdLoadFailed,
 * wqAdLoadFailed, isLoadCompleted and the externally set isRequestTimeOut. Once an ad is on
 * screen, adOnPrepared cancels the request timeout and starts a handler-driven skip countdown that
 * ends with INIT_STOP_INITED_MSG_ID. The activity must forward onResume, onStop and onDestroy so a
 * video ad pauses, resumes and stops with it.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.danikula.videocache.ProxyCacheUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ad.SystemUtil;
import com.belvilor.android.vertical_streetdance.ad.manager.DownloadApkManager;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.AdvertContent;
import com.belvilor.android.vertical_streetdance.content.BaseAdConfigContent;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;
import com.belvilor.android.vertical_streetdance.utils.FileDownloadUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class LaunchSplashAdView {

    private LaunchActivity mActivity;
    /**
     * Own-server request; stays null unless showWaquSplashAd started it on a connected network.
     * The third-party failure callbacks treat null as having no fallback and jump at once.
     */
    private WaQuAdRequestTask mWaQuAdRequestTask;
    /**
     * Seconds left on the skip countdown; set in adOnPrepared with a floor of 3 and decremented by
     * showJumpTipTime.
     */
    private int skipTime;
    public boolean isRequestTimeOut;
    /**
     * Set when either third-party splash presents, on both the gdt and baidu paths; once set,
     * later failure callbacks from that SDK are ignored.
     */
    private boolean bdAdLoadSuccess;
    /**
     * Set when the third-party splash fails; WaQuAdRequestTask.onSuccess reads it to decide
     * whether to show the own ad as a fallback.
     */
    private boolean bdAdLoadFailed;
    /**
     * Set when the own request errors, answers without success, or cannot start while offline;
     * third-party failure callbacks then jump instead of waiting.
     */
    private boolean wqAdLoadFailed;
    /**
     * Whether the skip button works; read from AppAdUtil in adOnPrepared and also picks the
     * countdown text.
     */
    private boolean isAdSkip;
    /**
     * True when the own ad is the only ad; in that mode the own request arms the timeout and any
     * failure jumps straight away.
     */
    private boolean isShowWqAd;
    /**
     * Set to "gdt" or "baidu" when a third-party splash starts.
     */
    private String adSource = "";
    /**
     * Set by the skip button; the baidu dismissal callback only calls jumpWhenCanClick when it is
     * true.
     */
    public boolean waitingOnRestart = false;
    //true-点击了直播封面图，传给直播播放器页面
    private boolean showLiveAd;

    public LaunchSplashAdView(LaunchActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Entry point. It jumps at once when ads are off or the splash is disabled; otherwise it shows
     * the own ad alone, the GDT splash on first launch, or the configured third-party splash plus
     * the own request.
     */
    public void checkShowAd() {
        if (Config.AD_OPENED && AppAdUtil.getInstance().isSplashAdEnable()) {
            isShowWqAd = AppAdUtil.getInstance().isWaquSplashAd();
            if (isShowWqAd) {
                showWaquSplashAd();
            } else {
                // The first launch uses the resource GDT key without starting the own request; the
                // flag is saved false afterwards, so this branch runs once per install.
                if (PrefsUtil.getCommonBooleanPrefs("first_launch", true)) {
                    showGdtAd(mActivity.getString(R.string.gdt_splash_ad_key));
                    PrefsUtil.saveCommonBooleanPrefs("first_launch", false);
                } else {
                    // A config without an adId jumps with no ad; a source other than "baidu" or
                    // "gdt" starts only the own request.
                    BaseAdConfigContent.Splash splash = AppAdUtil.getInstance().getAdSplash();
                    if (splash != null && !StringUtil.isNull(splash.adId)) {
                        if ("baidu".equals(splash.source)) {
                            showBaiduAd();
                        } else if ("gdt".equals(splash.source)) {
                            showGdtAd(splash.adId);
                        }
                        // Runs after the third-party splash has started; its result is shown only
                        // when that splash fails.
                        showWaquSplashAd();
                    } else {
                        mActivity.jump();
                    }
                }
            }
        } else {
            mActivity.jump();
        }
    }

    /**
     * 广点通广告
     */
    private void showGdtAd(final String adKey) {
        adSource = "gdt";

        // An empty key leaves the splash without requesting anything.
        if (StringUtil.isNull(adKey)) {
            mActivity.jump();
        } else {
            // The resource app id is the default; the server config replaces it only when its
            // source is "gdt" and it carries an appId.
            String appId = mActivity.getString(R.string.gdt_ad_appkey);
            BaseAdConfigContent.Splash splash = AppAdUtil.getInstance().getAdSplash();
            if (splash != null && "gdt".equals(splash.source) && StringUtil.isNotNull(splash.appId)) {
                appId = splash.appId;
            }
            // The SDK draws into mBaiduAdRlayout and uses mJumpAdTv as its own skip view, which is
            // why adOnPrepared adds no click listener for "gdt".
            new SplashAD(mActivity, mActivity.mBaiduAdRlayout, mActivity.mJumpAdTv, appId, adKey, new SplashADListener() {
                @Override
                public void onADDismissed() {
                    // Dismissal after the timeout flag is set is ignored.
                    if (!isRequestTimeOut) {
                        mActivity.jumpWhenCanClick();
                    }
                }

                @Override
                public void onNoAD(int errorCode) {
                    LogUtil.d("-------gdt error msg = " + errorCode);
                    Analytics.getInstance().event("adreq", "r:0", "adid:" + adKey, "refer:" + mActivity.getRefer() + "_bdad",
                            "rseq:" + mActivity.getReferSeq());
                    // Only acts if no ad was presented. It hides the container and marks the
                    // failure; then, unless timed out, it jumps if the own ad failed, never
                    // started or the device is offline; shows the own ad if its request has
                    // finished with content; and otherwise waits, because onSuccess sees
                    // bdAdLoadFailed and shows it.
                    if (!bdAdLoadSuccess) {
                        mActivity.mBaiduAdRlayout.setVisibility(View.GONE);
                        bdAdLoadFailed = true;
                        if (!isRequestTimeOut) {
                            if (wqAdLoadFailed || mWaQuAdRequestTask == null || !NetworkUtil.isConnected(mActivity)) {
                                mActivity.getHandler().removeMessages(LaunchActivity.INIT_REQUEST_TIME_OUT);
                                mActivity.jump();
                            } else if (mWaQuAdRequestTask.isLoadCompleted()) {
                                if (mWaQuAdRequestTask.getAdContent() == null) {
                                    mActivity.getHandler().removeMessages(LaunchActivity.INIT_REQUEST_TIME_OUT);
                                    mActivity.jump();
                                } else {
                                    mWaQuAdRequestTask.showWqSplashAd();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onADPresent() {
                    bdAdLoadSuccess = true;
                    // An ad that arrives after the timeout is hidden and only logged as "r:2".
                    if (isRequestTimeOut) {
                        mActivity.mBaiduAdRlayout.setVisibility(View.GONE);
                        Analytics.getInstance().event("adreq", "r:2", "adid:" + adKey, "refer:" + mActivity.getRefer() + "_bdad",
                                "rseq:" + mActivity.getReferSeq());
                    } else {
                        Analytics.getInstance().event("adreq", "r:1", "adid:" + adKey, "refer:" + mActivity.getRefer() + "_bdad",
                                "rseq:" + mActivity.getReferSeq());
                        // INIT_REQUEST_TIME_OUT is the 4.5 s timeout posted by showBaiduAd or
                        // showWaquSplashAd; removing it keeps the timeout from firing while a
                        // shown ad is on screen.
                        mActivity.getHandler().removeMessages(LaunchActivity.INIT_REQUEST_TIME_OUT);
                        // Passing "gdt" skips the handler countdown; onADTick below updates the
                        // skip text instead.
                        adOnPrepared("gdt", adKey);
                    }
                }

                @Override
                public void onADClicked() {
                    Analytics.getInstance().event("adcli", "refer:" + mActivity.getRefer() + "_bdad", "adid:" + adKey,
                            "rseq:" + mActivity.getReferSeq());
                }

                @Override
                public void onADTick(long millisLeft) {
                    mActivity.mJumpAdTv.setVisibility(View.VISIBLE);
                    // Rounds the SDK's milliseconds to whole seconds, e.g. 2600 ms gives 2.6,
                    // shown as 3.
                    mActivity.mJumpAdTv.setText(String.format(mActivity.getString(R.string.ad_jump_des), Math.round(millisLeft / 1000f)));
                }
            },0);
        }
    }

    /**
     * 百度开屏
     */
    private void showBaiduAd() {
        adSource = "baidu";
        // The id comes from getSplashAdId, not from the splash.adId that checkShowAd checked, so
        // it can still be empty here.
        final String adKey = AppAdUtil.getInstance().getSplashAdId();

        if (StringUtil.isNull(adKey)) {
            mActivity.jump();
        } else {
            SplashAdListener listener = new SplashAdListener() {

                @Override
                public void onAdDismissed() {
                    // Dismissal only moves on after the skip button set waitingOnRestart and
                    // before any timeout.
                    if (!isRequestTimeOut && waitingOnRestart) {
                        mActivity.jumpWhenCanClick();
                    }
                }

                @Override
                public void onAdFailed(final String msg) {
                    LogUtil.d("-------error msg = " + msg + ",adKey = " + adKey);
                    Analytics.getInstance().event("adreq", "r:0", "adid:" + adKey, "refer:" + mActivity.getRefer() + "_bdad",
                            "rseq:" + mActivity.getReferSeq());
                    // Same fallback decision as the GDT onNoAD: jump when no own ad can follow,
                    // show it if already loaded, otherwise wait for onSuccess.
                    if (!bdAdLoadSuccess) {
                        mActivity.mBaiduAdRlayout.setVisibility(View.GONE);
                        bdAdLoadFailed = true;
                        if (!isRequestTimeOut) {
                            if (wqAdLoadFailed || mWaQuAdRequestTask == null || !NetworkUtil.isConnected(mActivity)) {
                                mActivity.getHandler().removeMessages(LaunchActivity.INIT_REQUEST_TIME_OUT);
                                mActivity.jump();
                            } else if (mWaQuAdRequestTask.isLoadCompleted()) {
                                if (mWaQuAdRequestTask.getAdContent() == null) {
                                    mActivity.getHandler().removeMessages(LaunchActivity.INIT_REQUEST_TIME_OUT);
                                    mActivity.jump();
                                } else {
                                    mWaQuAdRequestTask.showWqSplashAd();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdPresent() {
                    bdAdLoadSuccess = true;
                    // Late presentation after the timeout is hidden and logged as "r:2" rather
                    // than shown.
                    if (isRequestTimeOut) {
                        mActivity.mBaiduAdRlayout.setVisibility(View.GONE);
                        Analytics.getInstance().event("adreq", "r:2", "adid:" + adKey, "refer:" + mActivity.getRefer() + "_bdad",
                                "rseq:" + mActivity.getReferSeq());
                    } else {
                        Analytics.getInstance().event("adreq", "r:1", "adid:" + adKey, "refer:" + mActivity.getRefer() + "_bdad",
                                "rseq:" + mActivity.getReferSeq());
                        mActivity.getHandler().removeMessages(LaunchActivity.INIT_REQUEST_TIME_OUT);
                        // Starts the handler countdown and skip button for this ad.
                        adOnPrepared("baidu", adKey);
                    }
                }

                @Override
                public void onAdClick() {
                    Analytics.getInstance().event("adcli", "refer:" + mActivity.getRefer() + "_bdad", "adid:" + adKey,
                            "rseq:" + mActivity.getReferSeq());
                }
            };

            new SplashAd(mActivity, mActivity.mBaiduAdRlayout, listener, adKey, true);
            // Timeout for the Baidu path: if no ad appears within 4.5 s, INIT_REQUEST_TIME_OUT is
            // handled by the activity.
            mActivity.getHandler().sendEmptyMessageDelayed(LaunchActivity.INIT_REQUEST_TIME_OUT, LaunchActivity.TIME_OUT);
        }
    }

    /**
     * 挖趣开屏
     */
    private void showWaquSplashAd() {
        // Offline, the own-only path leaves at once, while the mixed path just marks the own side
        // failed so a third-party failure jumps without waiting.
        if (!NetworkUtil.isConnected(mActivity)) {
            if (isShowWqAd) {
                mActivity.jump();
            } else {
                wqAdLoadFailed = true;
            }
        } else {
            // The timeout is armed here only in own-only mode; in the mixed path the request runs
            // without its own timeout.
            if (isShowWqAd) {
                mActivity.getHandler().sendEmptyMessageDelayed(LaunchActivity.INIT_REQUEST_TIME_OUT, LaunchActivity.TIME_OUT);
            }
            mWaQuAdRequestTask = new WaQuAdRequestTask();
            // The response is parsed into AdvertContent and comes back through onSuccess, onError
            // or onAuthFailure.
            mWaQuAdRequestTask.start(AdvertContent.class);
        }
    }

    /**
     * Only the first child of mAdRlayout is checked, which is where addVideoView and addAdPicView
     * put their single view.
     */
    public void onResume(boolean isFromOnCreate) {
        //广告播放
        if (mActivity.mAdRlayout != null) {
            View adView = mActivity.mAdRlayout.getChildAt(0);
            if (adView != null && adView instanceof SnapIjkVideoView) {
                SnapIjkVideoView videoView = ((SnapIjkVideoView) adView);
                if (!videoView.isPlaying()) {
                    ((SnapIjkVideoView) adView).start();
                }
            }
        }
        //开始倒计时
        if (!isFromOnCreate) {
            // Restarts the countdown tick that onStop removed; on the onCreate call adOnPrepared
            // starts it instead.
            mActivity.getHandler().sendEmptyMessageDelayed(LaunchActivity.INIT_SKIP_TIME_MSG_ID, 1000);
        }
    }

    /**
     * 可显示广告，停止广告
     */
    public void onStop() {
        if (mActivity.mAdRlayout != null) {
            View adView = mActivity.mAdRlayout.getChildAt(0);
            if (adView != null && adView instanceof SnapIjkVideoView) {
                ((SnapIjkVideoView) adView).pause();
            }
        }
        // INIT_SKIP_TIME_MSG_ID drives the per-second countdown in showJumpTipTime; cancelling it
        // keeps the skip timer from running out while the activity is stopped.
        mActivity.getHandler().removeMessages(LaunchActivity.INIT_SKIP_TIME_MSG_ID);// 视频暂定跳出计时器
    }

    /**
     * 可显示广告，停止广告
     */
    public void onDestroy() {
        // Releases the video player when the activity is destroyed.
        if (mActivity.mAdRlayout != null) {
            View adView = mActivity.mAdRlayout.getChildAt(0);
            if (adView != null && adView instanceof SnapIjkVideoView) {
                ((SnapIjkVideoView) adView).stopPlayback();
            }
        }
    }

    /**
     * 广告视频处理
     */
    private void showWqVideoAd(final WaquAdvertisement waquAdvert) {
        // The cache name is the MD5 of the video URL, so the same URL maps to the same file on
        // every launch.
        String localFilePath = FileHelper.getAdDir() + ProxyCacheUtils.computeMD5(waquAdvert.videoUrl);
        // 判断视频是否下载完成
        File file = new File(localFilePath);
        // A non-empty cached file is played at once, with the tap handling attached to the whole
        // container.
        if (file.exists() && file.length() > 0) {
            addVideoView(localFilePath);
            adOnPrepared("vad", waquAdvert.adid);
            //广告 视频 跳转
            mActivity.mAdRlayout.setOnClickListener(v -> {
                Analytics.getInstance().event("adcli", "refer:" + mActivity.getRefer() + "_vad", "adid:" + waquAdvert.adid,
                        "rseq:" + mActivity.getReferSeq());
                doAdAction(waquAdvert);
            });
        } else if (NetworkUtil.isWifiAvailable()) {
            showWqPicAd(waquAdvert);
            try {
                FileUtils.cleanDirectory(new File(FileHelper.getAdDir()));
            } catch (IOException e) {
                LogUtil.e(e);
            }
            new FileDownloadUtil().download(waquAdvert.videoUrl, localFilePath, null);
        } else {
            // Without a cached video or Wi-Fi only the picture is shown.
            showWqPicAd(waquAdvert);
        }
    }

    /**
     * 挖趣开屏广告处理
     */
    private void showWqPicAd(final WaquAdvertisement waquAdvert) {
        // Shows the image and starts the countdown before the tap listener is attached.
        addAdPicView(waquAdvert.imageUrl);
        adOnPrepared("waqu", waquAdvert.adid);
        //广告图片跳转
        mActivity.mAdRlayout.setOnClickListener(v -> {
            Analytics.getInstance().event("adcli", "refer:" + mActivity.getRefer() + "_waqu", "adid:" + waquAdvert.adid,
                    "rseq:" + mActivity.getReferSeq());
            doAdAction(waquAdvert);
        });
    }

    /**
     * 添加广告图片
     */
    private void addAdPicView(String picUrl) {
        ImageView imageView = new ImageView(mActivity);
        // Height is 16/9 of the screen width with integer maths, e.g. width 1080 gives 1080 * 16 /
        // 9 = 1920.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenWidth(
                mActivity) * 16 / 9);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(params);
        // Clearing first keeps the ad as the only child at index 0, which the lifecycle methods
        // inspect.
        mActivity.mAdRlayout.removeAllViews();
        mActivity.mAdRlayout.addView(imageView);
        ImageLoaderUtil.loadImage(picUrl, imageView, R.drawable.transparent);
    }

    /**
     * 添加视频
     */
    private void addVideoView(String videoPath) {
        SnapIjkVideoView videoView = new SnapIjkVideoView(mActivity);
        videoView.setAspectRatio(1);
        // INIT_STOP_INITED_MSG_ID is the same signal the skip button and the countdown end send,
        // so a finished video leaves the screen the same way.
        videoView.setOnCompletionListener(mp -> mActivity.getHandler().sendEmptyMessage(LaunchActivity.INIT_STOP_INITED_MSG_ID));
        // Fills the whole container, unlike the picture, whose height is fixed from the width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(params);
        mActivity.mAdRlayout.removeAllViews();
        mActivity.mAdRlayout.addView(videoView);
        // Only sets the path; playback starts in onResume, which calls start on a video that is
        // not playing.
        videoView.setVideoPath(videoPath);
    }

    /**
     * 开屏广告请求成功
     */
    private void adOnPrepared(String source, String adid) {
        // Logs the display and cancels the request timeout, so a shown ad is not cut off by it.
        Analytics.getInstance().event("addis", "refer:" + mActivity.getRefer() + "_" + source, "adid:" + adid,
                "rseq:" + mActivity.getReferSeq());
        mActivity.getHandler().removeMessages(LaunchActivity.INIT_REQUEST_TIME_OUT);
        skipTime = AppAdUtil.getInstance().getSkipTime();
        isAdSkip = AppAdUtil.getInstance().isSplashKiped();

        mActivity.mJumpAdTv.setVisibility(View.VISIBLE);
        // Enforces a minimum of 3 seconds; e.g. a server value of 0 becomes 3 and the text counts
        // 3, 2, 1, 0.
        if (skipTime < 3) {
            skipTime = 3;
        }
        // For "gdt" the SDK runs its own countdown and skip view, so no handler tick or click
        // listener is set.
        if (!"gdt".equals(source)) {
            mActivity.getHandler().sendEmptyMessage(LaunchActivity.INIT_SKIP_TIME_MSG_ID);

            mActivity.mJumpAdTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When skipping is disabled the tap does nothing, and the button shows the
                    // no-skip text instead.
                    if (isAdSkip) {
                        waitingOnRestart = true;
                        mActivity.getHandler().sendEmptyMessage(LaunchActivity.INIT_STOP_INITED_MSG_ID);
                        Analytics.getInstance().event("adskip", "refer:" + mActivity.getRefer() + "_" + source, "adid:" + adid,
                                "rseq:" + mActivity.getReferSeq());
                    }
                }
            });
        }
    }

    /**
     * A null ad or an empty URL makes a tap do nothing.
     */
    private void doAdAction(WaquAdvertisement adContent) {
        if (adContent != null && !StringUtil.isNull(adContent.url)) {
            // Status 1 opens the already installed app by package name and skips the URL handling.
            int status = SystemUtil.getAppStatus(mActivity, adContent);
            if (1 == status) {
                SystemUtil.runApp(WaquApplication.getInstance(), adContent.packageName);
                return;
            } else if (StringUtil.isNotNull(adContent.packageName) && adContent.action == WaquAdvertisement.TYPE_ACTION_DOWNLOAD) {
                // With a package and TYPE_ACTION_DOWNLOAD, status 3 only shows a toast; any status
                // other than 0 starts an APK download. Status 0 falls through to the action-based
                // handling below.
                if (status == 3) {
                    CommonUtil.showToast("正在下载...");
                    return;
                } else if (status != 0) {
                    DownloadApkManager.startApkDownLoadService();
                    DownloadApkManager.getInstance().startApkDownLoad(adContent);
                    return;
                }
            }

            // TYPE_ACTION_WAP opens the URL in the in-app web view; any other action starts an APK
            // download.
            if (adContent.action == WaquAdvertisement.TYPE_ACTION_WAP) {
                // The web view gets the ad URL and title, the current refer as source, and the ad
                // id in info.
                Message finalMessage = new Message();
                finalMessage.url = adContent.url;
                finalMessage.title = adContent.title;
                finalMessage.refer = "pgamedetail";
                finalMessage.source = mActivity.getRefer();
                finalMessage.info = adContent.adid;
                CommonWebviewActivity.invoke(mActivity, finalMessage);
            } else {
                DownloadApkManager.startApkDownLoadService();
                DownloadApkManager.getInstance().startApkDownLoad(adContent);
            }
        }
    }


    /**
     * Shows the remaining seconds in mJumpAdTv, with the skippable or no-skip text chosen by
     * isAdSkip.
     */
    public void showJumpTipTime() {
        if (mActivity.isFinishing()) return;
        if (null != mActivity.mJumpAdTv) {
            if (isAdSkip) {
                mActivity.mJumpAdTv.setText(String.format(mActivity.getString(R.string.ad_jump_des), skipTime));
            } else {
                mActivity.mJumpAdTv.setText(String.format(mActivity.getString(R.string.ad_no_jump_des), skipTime));
            }
        }
        // Checked again so no further tick is queued once the activity is finishing.
        if (mActivity.isFinishing()) return;
        // Counts down once per second; e.g. skipTime 3 shows 3, 2, 1, 0, then sends
        // INIT_STOP_INITED_MSG_ID on the next tick.
        if (skipTime > 0) {
            skipTime--;
            mActivity.getHandler().sendEmptyMessageDelayed(LaunchActivity.INIT_SKIP_TIME_MSG_ID, 1000);
        } else {
            mActivity.getHandler().sendEmptyMessage(LaunchActivity.INIT_STOP_INITED_MSG_ID);
        }
    }

    /**
     * Gives a live item only after the user tapped the live cover and the response holds one;
     * otherwise null.
     */
    public Live getAdLive() {
        return showLiveAd && mWaQuAdRequestTask != null && mWaQuAdRequestTask.getAdContent() != null ? mWaQuAdRequestTask.getAdContent()
                .live : null;
    }

    /**
     * 挖趣开屏广告请求
     */
    public class WaQuAdRequestTask extends GsonRequestWrapper<AdvertContent> {
        /**
         * Kept even when success is false, so each reader checks both null and success.
         */
        private AdvertContent mAdContent;
        /**
         * Set on success and on failure, so it means "answered", not "succeeded"; the third-party
         * failure callbacks use it to decide whether to wait.
         */
        private boolean isLoadCompleted;

        public AdvertContent getAdContent() {
            return mAdContent;
        }

        private boolean isLoadCompleted() {
            return isLoadCompleted;
        }

        @Override
        protected String generalUrl() {
            // GET URL built from the shared parameter list and the splash ad endpoint.
            return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().WAQU_SPLASH_AD_URL);
        }


        @Override
        protected void onAuthFailure(int httpStatusCode) {
            // An auth failure is handled like any other failed load.
            loadWqAdFailed();
        }


        @Override
        protected void onError(int status, VolleyError error) {
            loadWqAdFailed();
        }

        @Override
        protected void onSuccess(AdvertContent response) {
            // State is recorded before the timeout check, so a late response still marks
            // completion and failure.
            isLoadCompleted = true;
            mAdContent = response;
            if (mAdContent == null || !mAdContent.success) {
                wqAdLoadFailed = true;
            }
            if (isRequestTimeOut) {
                Analytics.getInstance().event("adreq", "r:2", "refer:" + mActivity.getRefer() + "_waqu", "rseq:" + mActivity.getReferSeq());
            } else {
                Analytics.getInstance().event("adreq", "r:1", "refer:" + mActivity.getRefer() + "_waqu", "rseq:" + mActivity.getReferSeq());
                // Own-only mode shows at once; the mixed path shows only if the third-party splash
                // has already failed, otherwise the content waits for that failure callback.
                if (isShowWqAd) {
                    mActivity.getHandler().removeMessages(LaunchActivity.INIT_REQUEST_TIME_OUT);
                    showWqSplashAd();
                } else if (bdAdLoadFailed) {
                    mActivity.getHandler().removeMessages(LaunchActivity.INIT_REQUEST_TIME_OUT);
                    showWqSplashAd();
                }
            }
        }

        private void showWqSplashAd() {
            // Nothing is added to a finishing activity.
            if (mActivity.isFinishing()) return;
            if (mAdContent != null && mAdContent.success) {
                // A live cover takes priority over a normal ad. Tapping it sets showLiveAd, which
                // getAdLive reads, and leaves through INIT_STOP_INITED_MSG_ID without going through
                // doAdAction.
                if (mAdContent.live != null && StringUtil.isNotNull(mAdContent.imgUrl)) {  //直播封面图
                    addAdPicView(mAdContent.imgUrl);
                    adOnPrepared("wqlive", mAdContent.adid);
                    mActivity.mAdRlayout.setOnClickListener(v -> {
                        showLiveAd = true;
                        Analytics.getInstance().event("adcli", "refer:" + mActivity.getRefer() + "_wqlive", "adid:" + mAdContent.adid,
                                "rseq:" + mActivity.getReferSeq());
                        mActivity.getHandler().sendEmptyMessage(LaunchActivity.INIT_STOP_INITED_MSG_ID);
                    });
                } else if (mAdContent.waquAdvert != null) {
                    // A video URL wins over an image URL; an ad with neither leaves the splash.
                    if (StringUtil.isNotNull(mAdContent.waquAdvert.videoUrl)) {
                        showWqVideoAd(mAdContent.waquAdvert);
                    } else if (StringUtil.isNotNull(mAdContent.waquAdvert.imageUrl)) {
                        showWqPicAd(mAdContent.waquAdvert);
                    } else {
                        mActivity.jump();
                    }
                } else {
                    mActivity.jump();
                }
            } else {
                // A null or unsuccessful response leaves the splash with no ad.
                mActivity.jump();
            }
        }

        /**
         * Skipped on a finishing activity, so completion and failure flags are then not recorded.
         */
        private void loadWqAdFailed() {
            if (mActivity.isFinishing()) return;
            Analytics.getInstance().event("adreq", "r:0", "refer:" + mActivity.getRefer() + "_waqu", "rseq:" + mActivity.getReferSeq());
            isLoadCompleted = true;
            wqAdLoadFailed = true;
            // Own-only mode jumps unless already timed out; the mixed path jumps only if the
            // third-party splash has already failed, otherwise that side's failure callback will
            // see wqAdLoadFailed.
            if (isShowWqAd) {
                if (!isRequestTimeOut) {
                    mActivity.getHandler().removeMessages(LaunchActivity.INIT_REQUEST_TIME_OUT);
                    mActivity.jump();
                }
            } else if (!isRequestTimeOut && bdAdLoadFailed) {
                mActivity.getHandler().removeMessages(LaunchActivity.INIT_REQUEST_TIME_OUT);
                mActivity.jump();
            }
        }
    }
}
