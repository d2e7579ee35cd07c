/*
 * Shows a muted corner video ad inside a BaseAdActivity and plays one of three ad kinds picked by
 * adType: a "live_small" preview, a rotating list of "small_window" ads, or a "small_snap" clip.
 * setAdContent stores the ad and video, resets the rotation and calls playAdVideo, which picks the
 * URL and reports an "addis" event. playVideo arms a 5-second timeout on mHandler, and onPrepared
 * cancels it. Completion, error and timeout all lead to stopPlay, which moves on to the next
 * small_window ad or calls stopAllPlay to hide the view and notify the AdPlayStopListener. Clicks
 * report analytics and then open a live room, the snap player, a web page or an APK download.
 */
package com.belvilor.android.vertical_streetdance.ad.extendviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.SystemUtil;
import com.belvilor.android.vertical_streetdance.ad.manager.DownloadApkManager;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;
import com.belvilor.android.vertical_streetdance.ad.model.WaquPreAd;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPlayActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseAdActivity;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.ExtendCornerIjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SmallWindowAdView extends RelativeLayout implements
		IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,  IMediaPlayer.OnErrorListener, View.OnClickListener{

	/**
	 * Page video the ad runs beside; its sequenceId and wid are added to every analytics event, or
	 * empty strings are used when it is null.
	 */
	private Video mVideo;
	private ExtendCornerIjkVideoView mVideoView;
	private RelativeLayout mVideoViewRlayout;
	private ImageView mCloseIv;
	private ProgressBar mLoadingPb;
	private Handler mHandler;
	/**
	 * Taken by casting the view's Context, so the view can only be inflated inside a
	 * BaseAdActivity.
	 */
	private BaseAdActivity mActivity;
	private AdPlayStopListener mListener;
	
	private WaquPreAd mSmallAd;
	/**
	 * The small_window ad most recently started, or the waquAdvert chosen in jumpToLive; the
	 * click, close and download paths act on it.
	 */
	private WaquAdvertisement mCurrentPlayGameAd;
	public static final int WHAT_SMALL_LIVE_AD_TIMEOUT = 10000;
	/**
	 * Index of the next small_window ad to play; it wraps to 0 after the last one.
	 */
	private int playIndex;
	/**
	 * Number of full passes over the small_window list. With cycle = 0 the list plays once; with
	 * cycle = 1 it plays twice, because playback stops only when cycle < cycleCount at index 0.
	 */
	private int cycleCount;


	public SmallWindowAdView(Context context) {
		super(context);
		init();
	}

	public SmallWindowAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SmallWindowAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化视图、播放器监听和消息处理
	 */
	private void init() {
		// Throws ClassCastException if the host context is not a BaseAdActivity.
		mActivity = ((BaseAdActivity)getContext());
		LayoutInflater.from(mActivity).inflate(R.layout.include_small_window_ad_view, this);
		mVideoView = (ExtendCornerIjkVideoView) findViewById(R.id.video_view);
		mCloseIv = (ImageView) findViewById(R.id.iv_close_ad);
		mLoadingPb = (ProgressBar) findViewById(R.id.small_ad_pb_loading);
		mVideoViewRlayout = (RelativeLayout) findViewById(R.id.rl_video_view);
		mVideoView.enablePlayLive(true);
		mCloseIv.setOnClickListener(this);
		mVideoViewRlayout.setOnClickListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);

		// Loads the ijk native libraries before any playback. The profileBegin call here is paired
		// with profileEnd in onDetachedFromWindow.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		initHandler();
	}
	
	private void initHandler(){
		// The no-argument Handler binds to the looper of the thread that builds the view, so
		// timeout messages run on the UI thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Drops messages once the host activity is finishing, so a late timeout does not
				// touch a dying screen.
				if(mActivity == null || mActivity.isFinishing()){
					return;
				}
				switch (msg.what) {
				case WHAT_SMALL_LIVE_AD_TIMEOUT:
				// Either code counts as a load timeout. stopPlay either skips to the next
				// small_window ad or hides the view.
				case 1002:
					stopPlay();
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		IjkMediaPlayer.native_profileEnd();
	}

	@Override
	public void onCompletion(IMediaPlayer mediaPlayer) {
		stopPlay();
	}
	
	@Override
	public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
		stopPlay();
		return true;
	}

	@Override
	public void onPrepared(IMediaPlayer mediaPlayer) {
		// If the view was hidden while the stream was loading, playback is torn down instead of
		// being shown.
		if(mVideoView != null && getVisibility() == View.GONE){
			stopAllPlay();
		}else{
			// Preparation in time cancels the 5-second timeout armed in playVideo.
			mHandler.removeMessages(1002);
			showLoading(false);
			if(mediaPlayer != null){
				// Ads always play silently.
				mediaPlayer.setVolume(0, 0);
			}
			//适配直播侧屏的宽高
			if(mSmallAd != null && "live_small".equals(mSmallAd.adType)){
				// A zero dimension is skipped to avoid dividing by zero; the ratio is width over
				// height, so 720x1280 gives 0.5625.
				if(mediaPlayer != null && mediaPlayer.getVideoWidth() != 0 && mediaPlayer.getVideoHeight() != 0){
					setVideoSize(1 * mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight());
				}
			}
		}
		
	}

	public void pause() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	public void resume() {
		// Restarts only a visible ad, so an ad hidden by stopAllPlay stays stopped after the
		// activity resumes.
		if(mVideoView != null && getVisibility() == VISIBLE){
			mVideoView.start();
		}
	}

	/**
	 * 显示加载框
	 * 
	 * @param show
	 */
	private void showLoading(boolean show) {
		if (show) {
			findViewById(R.id.rlayout_loading).setVisibility(VISIBLE);
			mLoadingPb.setVisibility(VISIBLE);
		} else {
			findViewById(R.id.rlayout_loading).setVisibility(GONE);
		}
	}
	
	/**
	 * 设置侧屏广告的内容
	 * @param adContent
	 * @param video
	 */
	public void setAdContent(WaquPreAd adContent, Video video){
		// Every new ad resets the rotation state, so a small_window list always starts from its
		// first entry with no passes counted.
		mVideo = video;
		mSmallAd = adContent;
		playIndex = 0;
		cycleCount = 0;
		// small_window ads show the close icon only when showClose is set; every other type always
		// shows it.
		if("small_window".equals(mSmallAd.adType)){
			if(mSmallAd.smallWindowAd != null){
				mCloseIv.setVisibility(mSmallAd.smallWindowAd.showClose ? VISIBLE : GONE);
			}else{
				mCloseIv.setVisibility(GONE);
			}
		}else{
			mCloseIv.setVisibility(VISIBLE);
		}
		playAdVideo();
	}
	
	/**
	 * Dispatches on adType. Each branch also needs its URL or ad list to be present; any other
	 * case hides the view. The impression event is sent when playback starts, not when the video
	 * is prepared.
	 */
	public void playAdVideo(){
		if(mSmallAd == null){
			stopAllPlay();
		}else if("live_small".equals(mSmallAd.adType) && !StringUtil.isNull(mSmallAd.preurl)){
			playVideo(mSmallAd.preurl);
			Analytics.getInstance().event("addis", 
					"seq:" + (mVideo == null ? "" : mVideo.sequenceId), 
					"adid:" + (mSmallAd == null ? "" : mSmallAd.adid),
					"ctag:" + (StringUtil.isNull(mSmallAd.ctag) ? "" : mSmallAd.ctag),
					"refer:" + getRefer(), "rseq:" + mActivity.getReferSeq(),
					"wid:" + (mVideo == null ? "" : mVideo.wid) );
		} else if("small_window".equals(mSmallAd.adType) 
				&& mSmallAd.smallWindowAd != null && !CommonUtil.isEmpty(mSmallAd.smallWindowAd.ads)){
			playGameVideo();
		} else if("small_snap".equals(mSmallAd.adType) && mSmallAd.snap != null 
				&& mSmallAd.snap.playUrl != null && StringUtil.isNotNull(mSmallAd.snap.playUrl.url)){
			playVideo(mSmallAd.snap.playUrl.url);
			Analytics.getInstance().event("addis",
					"type:snap_pre",
					"seq:" + (mVideo == null ? "" : mVideo.sequenceId), 
					"adid:" + mSmallAd.snap.qudianId,
					"ctag:" + (StringUtil.isNull(mSmallAd.ctag) ? "" : mSmallAd.ctag),
					"refer:" + getRefer(), "rseq:" + mActivity.getReferSeq(),
					"wid:" + (mVideo == null ? "" : mVideo.wid));
		}else{
			stopAllPlay();
		}
	}
	
	public void playGameVideo(){
		// Ends the rotation if the index is past the list or the entry at playIndex has no url.
		if(mSmallAd.smallWindowAd.ads.size() > playIndex && !StringUtil.isNull(mSmallAd.smallWindowAd.ads.get(playIndex).url)){ 
			// The pass limit is checked only at the start of a pass, so a pass that has begun
			// always plays to its end.
			if(mSmallAd.smallWindowAd.cycle < cycleCount && playIndex == 0){
				stopAllPlay();
			}else{
				mCurrentPlayGameAd = mSmallAd.smallWindowAd.ads.get(playIndex);
				if(mCurrentPlayGameAd != null && !StringUtil.isNull(mCurrentPlayGameAd.url)){
					playVideo(mCurrentPlayGameAd.videoUrl);
					// Moves the index after starting playback, so it already points at the ad for
					// the next call. Example with two ads: 0 then 1, after which the index wraps
					// to 0 and cycleCount becomes 1.
					if(playIndex >= mSmallAd.smallWindowAd.ads.size() - 1){
						playIndex = 0;
						cycleCount ++;
					}else{
						playIndex ++;
					}
					String adid = mCurrentPlayGameAd.adid;
					Analytics.getInstance().event("addis",
									"seq:" + (mVideo == null ? "" : mVideo.sequenceId),
									"adid:" + adid,
									"ctag:" + (StringUtil.isNull(mSmallAd.ctag) ? "" : mSmallAd.ctag),
									"rid:" + getRid(),
									"strid:" + getStrId(),
									"cids:" + getCids(),
									"refer:" + getRefer(),
									"rseq:" + mActivity.getReferSeq(),
									"wid:" + (mVideo == null ? "" : mVideo.wid));
				}else{
					stopAllPlay();
				}
			}
		}else{
			stopAllPlay();
		}
	}
	
	/**
	 * 根据侧屏广告的类型设置视频的尺寸
	 */
	private void setVideoSize(){
		// Sizes from screen width before the stream's real shape is known. Outer frame, container
		// and video view share the size, and the outer frame adds 4dp to each side.
		RelativeLayout rlayout_video_container = (RelativeLayout) findViewById(R.id.rlayout_video_container);
		if("live_small".equals(mSmallAd.adType)){
			// live_small uses a portrait 3:4 box: a 1080px-wide screen gives 360x480.
			int videoWidth = ScreenUtil.getScreenWidth(getContext()) / 3;
			mVideoViewRlayout.getLayoutParams().width = videoWidth + ScreenUtil.dip2px(mActivity, 4);
			mVideoViewRlayout.getLayoutParams().height = videoWidth * 4 / 3 + ScreenUtil.dip2px(mActivity, 4);
			rlayout_video_container.getLayoutParams().width = videoWidth;
			rlayout_video_container.getLayoutParams().height = videoWidth * 4 / 3;
			mVideoView.getLayoutParams().width = videoWidth;
			mVideoView.getLayoutParams().height = videoWidth * 4 / 3;
		}else{
			// Other types use a 16:9 box 9/20 of the screen wide: 1080px gives 486 wide and
			// 486*9/16 = 273 high after integer division.
			int videoWidth = ScreenUtil.getScreenWidth(getContext()) * 9 / 20;
			mVideoViewRlayout.getLayoutParams().width = videoWidth + ScreenUtil.dip2px(mActivity, 4);
			mVideoViewRlayout.getLayoutParams().height = videoWidth * 9 / 16 + ScreenUtil.dip2px(mActivity, 4);
			rlayout_video_container.getLayoutParams().width = videoWidth;
			rlayout_video_container.getLayoutParams().height = videoWidth * 9 / 16;
			mVideoView.getLayoutParams().width = videoWidth;
			mVideoView.getLayoutParams().height = videoWidth * 9 / 16;
		}
	}
	
	/**
	 * 根据视频的宽高比设置视频的尺寸
	 */
	private void setVideoSize(float radio){
		RelativeLayout rlayout_video_container = (RelativeLayout) findViewById(R.id.rlayout_video_container);
		
		// Snaps to whichever of 9:16 or 3:4 is nearer the stream's width/height ratio. A 1920x1080
		// stream (1.78) is closer to 0.75 than to 0.5625, so it takes the 3:4 branch.
		if(Math.abs(radio - (float)9/ (float)16) < Math.abs(radio - (float)3/(float)4)){
			//16/9
			int videoWidth = (int)(ScreenUtil.getScreenWidth(getContext()) / 3.5f);
			mVideoViewRlayout.getLayoutParams().width = videoWidth + ScreenUtil.dip2px(mActivity, 4);
			mVideoViewRlayout.getLayoutParams().height = videoWidth * 16 / 9 + ScreenUtil.dip2px(mActivity, 4);
			rlayout_video_container.getLayoutParams().width = videoWidth;
			rlayout_video_container.getLayoutParams().height = videoWidth * 16 / 9;
			mVideoView.getLayoutParams().width = videoWidth;
			mVideoView.getLayoutParams().height = videoWidth * 16 / 9;
		}else{
			int videoWidth = ScreenUtil.getScreenWidth(getContext()) / 3;
			mVideoViewRlayout.getLayoutParams().width = videoWidth + ScreenUtil.dip2px(mActivity, 4);
			mVideoViewRlayout.getLayoutParams().height = videoWidth * 4 / 3 + ScreenUtil.dip2px(mActivity, 4);
			rlayout_video_container.getLayoutParams().width = videoWidth;
			rlayout_video_container.getLayoutParams().height = videoWidth * 4 / 3;
			mVideoView.getLayoutParams().width = videoWidth;
			mVideoView.getLayoutParams().height = videoWidth * 4 / 3;
		}
	}

	/**
	 * Tags the source as "_pre" for live_small or when no ad is set, and "_small_win" for every
	 * other type.
	 */
	private String getRefer(){
		String refer;
		if(mSmallAd == null || "live_small".equals(mSmallAd.adType)){
			refer = mActivity.getRefer() + "_pre";
		}else{
			refer = mActivity.getRefer() + "_small_win";
		}
		return refer;
	}
	
	private String getRid(){
		if(mSmallAd != null && mSmallAd.smallWindowAd != null && !StringUtil.isNull(mSmallAd.smallWindowAd.ruleId)){
			return mSmallAd.smallWindowAd.ruleId;
		}
		return "";
	}
	
	private String getStrId(){
		if(mSmallAd != null && mSmallAd.smallWindowAd != null && !StringUtil.isNull(mSmallAd.smallWindowAd.detailId)){
			return mSmallAd.smallWindowAd.detailId;
		}
		return "";
	}
	
	/**
	 * Joins the cids list with "~" and no trailing separator, so [a, b, c] becomes "a~b~c".
	 */
	private String getCids(){
		if(mSmallAd == null || mSmallAd.smallWindowAd == null || CommonUtil.isEmpty(mSmallAd.smallWindowAd.cids)){
			return "";
		}
		StringBuilder stringBuffer = new StringBuilder();
		for (int i = 0; i < mSmallAd.smallWindowAd.cids.size(); i++) {
			stringBuffer.append(mSmallAd.smallWindowAd.cids.get(i));
			if (i != mSmallAd.smallWindowAd.cids.size() - 1) {
				stringBuffer.append("~");
			}
		}
		return stringBuffer.toString();
	}
	
	/**
	 * 播放视频
	 * @param path
	 */
	private void playVideo(String path){
		// An empty path hides the whole view rather than trying the next ad.
		if(StringUtil.isNull(path)){
			stopAllPlay();
		}else{
			try {
	        	// Visibility is set before the player starts, because onPrepared stops everything
	        	// if it finds the view GONE.
	        	setVisibility(VISIBLE);
	            showLoading(true);
	            setVideoSize();
				mVideoView.setVideoPath(path);
				mVideoView.start();
				mHandler.removeMessages(1002);
				// Replaces any pending timeout, so only the newest stream's 5-second deadline is
				// active.
				mHandler.sendEmptyMessageDelayed(1002, 5000);
			} catch (Exception e) {
				LogUtil.e(e);
				// A failure while setting up playback is handled like a playback error.
				stopPlay();
			}
		}
	}
	
	/**
	 * 停止播放并隐藏侧屏广告
	 */
	public void stopAllPlay(){
		// Cancels the timeout so a late message cannot restart the rotation after the view is
		// hidden.
		mHandler.removeMessages(1002);
		showLoading(false);
		//停止播放侧屏广告
		setVisibility(View.GONE);
		if(mVideoView != null){
			mVideoView.stopPlayback();
		}
		if(mListener != null){
			// The listener is called on every call, even if nothing was playing, such as when a
			// close follows a timeout.
			mListener.adPlayStop();
		}
	}
	
	/**
	 * 停止当前视频，小窗广告则继续播放下一个
	 */
	public void stopPlay(){
		mHandler.removeMessages(1002);
		showLoading(false);
		if(mVideoView != null){
			mVideoView.stopPlayback();
			// Only small_window ads advance; playAdVideo calls stopAllPlay itself once the list or
			// its passes run out.
			if(mSmallAd != null && "small_window".equals(mSmallAd.adType)){
				playAdVideo();
			}else{
				stopAllPlay();
			}
		}else{
			stopAllPlay();
		}
	}
	
	private void jumpToLive(){
		if(mSmallAd == null){
			stopPlay();
		} else {
			// An attached waquAdvert is handled like a game ad; otherwise a live room is required,
			// and without one the ad just stops.
			if(mSmallAd.waquAdvert != null){
				mCurrentPlayGameAd = mSmallAd.waquAdvert;
				doWaquAdvertAction();
			} else {
				if(mSmallAd.live == null){
					stopPlay();
					return;
				}
				AvLiveActivity.invoke(mActivity, false, mSmallAd.live, getRefer(), 0);
			}

			String adid;
			if(mSmallAd == null){
				adid = "";
			}else if(mSmallAd.waquAdvert == null){
				adid = mSmallAd.adid;
			}else{
				adid = mSmallAd.waquAdvert.adid;
			}
			Analytics.getInstance().event("adcli",
					"seq:" + (mVideo == null ? "" : mVideo.sequenceId),
					"type:video_pre",
					"adid:" + adid,
					"ctag:" + (StringUtil.isNull(mSmallAd.ctag) ? "" : mSmallAd.ctag),
					"wid:" + (mVideo == null ? "" : mVideo.wid),
					"refer:" + getRefer(),
					"sd:" + (mVideoView == null ? 0 : mVideoView.getCurrentPosition()));
			// Ends the ad after the click; for non-small_window types this hides the view.
			stopPlay();
		}
	}

	@Override
	public void onClick(View v) {
		// Both branches read mSmallAd.adType directly, so they expect setAdContent to have run
		// first.
		if(mCloseIv == v){
			stopAllPlay();
			String adid;
			// live_small reports the top-level adid, other types use the current game ad's id or
			// an empty string, and small_snap then replaces it with the snap's qudianId.
			if("live_small".equals(mSmallAd.adType)){
				adid = mSmallAd.adid;
			} else if (mCurrentPlayGameAd == null){
				adid = "";
			} else {
				adid = mCurrentPlayGameAd.adid;
			}
			
			if("small_snap".equals(mSmallAd.adType) && mSmallAd.snap != null){
				adid = mSmallAd.snap.qudianId;
			}
			Analytics.getInstance().event("adcls",
					"seq:" + (mVideo == null ? "" : mVideo.sequenceId),
					"type:video_pre",
					"adid:" + adid, 
					"rid:" + getRid(),
					"strid:" + getStrId(),
					"cids:" + getCids(),
					"ctag:" + (StringUtil.isNull(mSmallAd.ctag) ? "" : mSmallAd.ctag),
					"wid:" + (mVideo == null ? "" : mVideo.wid),
					"refer:" + getRefer(),
					"sd:" + (mVideoView == null ? 0 : mVideoView.getCurrentPosition()));
		}else if(mVideoViewRlayout == v){
			if("small_snap".equals(mSmallAd.adType)){
				if(mSmallAd.snap != null){
					SnapPlayActivity.invoke(mActivity, mSmallAd.snap, 0, mActivity.getRefer() + "_small_win");
					Analytics.getInstance().event("adcli", 
							"seq:" + (mVideo == null ? "" : mVideo.sequenceId), 
							"type:snap_pre",
							"adid:" + mSmallAd.snap.qudianId,
							"cids:" + getCids(),
							"ctag:" + (StringUtil.isNull(mSmallAd.ctag) ? "" : mSmallAd.ctag),
							"wid:" + (mVideo == null ? "" : mVideo.wid),
							"refer:" + getRefer(),
							"sd:" + (mVideoView != null ? mVideoView.getCurrentPosition() : 0));
				}
			}else if("small_window".equals(mSmallAd.adType)){
				// Acts on the ad currently shown in the rotation, which playGameVideo stored.
				doWaquAdvertAction();
			}else{
				//跳转到直播
				jumpToLive();
			}
		}
	}
	
	/**
	 * 执行当前广告的点击动作
	 */
	protected void doWaquAdvertAction(){
		// The click is reported before the network and download checks, so it is counted even when
		// no action follows.
		if(mCurrentPlayGameAd == null){
			return;
		}
		//广告上报
		clickAdAnlaytics();
		//点击申请执行
	    if(!NetworkUtil.isConnected(mActivity)){
	    	CommonUtil.showToast(mActivity.getString(R.string.no_net_error));
	    	return;
	    }
	    
	    //是否正在下载中
	    if(SystemUtil.isAppDownloading(mCurrentPlayGameAd.url)){
	    	CommonUtil.showToast("正在下载...");
	    	return;
	    }
	    
	    //是否已经下载成功
		if(StringUtil.isNotNull(mCurrentPlayGameAd.packageName)){
	    	// The status is read only when a packageName is known. A download ad with any nonzero
	    	// status from SystemUtil.getAppStatus starts downloading at once and skips the WAP and
	    	// confirmation paths.
	    	int type = SystemUtil.getAppStatus(mActivity, mCurrentPlayGameAd);
			//下载
			if(mCurrentPlayGameAd.action == WaquAdvertisement.TYPE_ACTION_DOWNLOAD){
			    if(SystemUtil.isAppDownloading(mCurrentPlayGameAd.url)){
			    	CommonUtil.showToast("正在下载...");
			    	return;
			    }
			    //已经安装或升级
		    	if(type != 0){
		    		downLoadApp();
		    		return;
		    	}
			}
	    }
	    
		// WAP ads open an in-app web page, and every other action goes through the download
		// confirmation.
		if(mCurrentPlayGameAd.action == WaquAdvertisement.TYPE_ACTION_WAP){
			com.belvilor.android.framework.store.model.Message message = new com.belvilor.android.framework.store.model.Message();
			message.url = mCurrentPlayGameAd.url;
			message.title = mCurrentPlayGameAd.title;
			message.refer = "pgamedetail";
			//渠道入口 保存广告的来源
			message.source = getRefer();
			//进入详情页
			CommonWebviewActivity.invoke(mActivity, message);
		}else{
			checkDownApp();
	    }
	}
	
	/**
	 * 广告点击上报
	 */
	private void clickAdAnlaytics() {
		if(mSmallAd == null || mCurrentPlayGameAd == null){
			return;
		}
		Analytics.getInstance().event("adcli",
				"seq:" + (mVideo == null ? "" : mVideo.sequenceId),
				"type:video_pre",
				"adid:" + mCurrentPlayGameAd.adid,
				"ctag:" + (StringUtil.isNull(mSmallAd.ctag) ? "" : mSmallAd.ctag),
				"wid:" + (mVideo == null ? "" : mVideo.wid),
				"refer:" + getRefer(),
				"rid:" + getRid(),
				"strid:" + getStrId(),
				"cids:" + getCids(),
				"title:" + mCurrentPlayGameAd.title,
				"rseq:" + mActivity.getReferSeq(),
				"sd:" + (mVideoView == null ? 0 : mVideoView.getCurrentPosition()));
	}

	/**
	 * 下载前按需弹框确认
	 */
	private void checkDownApp() {
		//点击下载 如果isDownloadTip是true，每一次都弹框确认
		if(mCurrentPlayGameAd.isDownloadTip){
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("温馨提示");
			//检测网络环境
			if (NetworkUtil.isMobileAvailable()) {
				builder.setMessage("当前是移动网络,确认下载吗?");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog can outlive the activity, so the download is skipped if the
						// activity is finishing when the user confirms.
						if(mActivity.isFinishing()){
							return;
						}
						dialog.dismiss();
						downLoadApp();
					}
				});
			} else {
				// Falls back to the ad title when appName is empty.
				builder.setMessage("确认下载" + (TextUtils.isEmpty(mCurrentPlayGameAd.appName) ? mCurrentPlayGameAd.title : mCurrentPlayGameAd.appName) + "？");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mActivity.isFinishing()){
							return;
						}
						dialog.dismiss();
						downLoadApp();
					}
				});
			}
			// Showing a dialog on a finishing activity is avoided.
			if(!mActivity.isFinishing()){
				builder.show();
			}        			
		}else{
			downLoadApp();
		}
	}

	/**
	 * 下载apk
	 */
	private void downLoadApp() {
		// The download service is started before the ad is queued with the manager.
		DownloadApkManager.startApkDownLoadService();
		DownloadApkManager.getInstance().startApkDownLoad(mCurrentPlayGameAd);
	}
	
	public void setAdPlayStopListener(AdPlayStopListener listener){
		mListener = listener;
	}
	
	/**
	 * Called from stopAllPlay each time the ad view is hidden.
	 */
	public interface AdPlayStopListener{
		void adPlayStop();
	}
}
