package com.belvilor.android.vertical_streetdance.player.playview;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoUrlAuther;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.SystemUtil;
import com.belvilor.android.vertical_streetdance.ad.manager.DownloadApkManager;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;
import com.belvilor.android.vertical_streetdance.components.PlayHisUpload;
import com.belvilor.android.vertical_streetdance.components.WeakHandler;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.PreLiveVideoContent;
import com.belvilor.android.vertical_streetdance.dlna.helper.DlnaHelper;
import com.belvilor.android.vertical_streetdance.keeper.HistoryKeeper;
import com.belvilor.android.vertical_streetdance.player.MediaPlayerWrapper;
import com.belvilor.android.vertical_streetdance.player.Player;
import com.belvilor.android.vertical_streetdance.player.WqMediaPlayer;
import com.belvilor.android.vertical_streetdance.player.mc.DlnaController;
import com.belvilor.android.vertical_streetdance.player.mc.VideoController;
import com.belvilor.android.vertical_streetdance.player.playnext.VideoContext;
import com.belvilor.android.vertical_streetdance.player.view.PlayListFullScreenView;
import com.belvilor.android.vertical_streetdance.player.view.PlayResolutionView;
import com.belvilor.android.vertical_streetdance.player.view.PlaySpeedView;
import com.belvilor.android.vertical_streetdance.player.view.VideoActionBar;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.ExtendIjkVideoView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.PlayTopicView;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.DownloadTipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayView extends RelativeLayout implements WqMediaPlayer.OnPreparedListener, WqMediaPlayer.OnCompletionListener, WqMediaPlayer.OnErrorListener, WqMediaPlayer.OnBufferingUpdateListener,
		WqMediaPlayer.OnInfoListener, View.OnClickListener, DlnaController.DlnaPlayListener, ExtendIjkVideoView.OnPlayStateListener{

	/**
	 * Message codes for VideoPlayerHandler. Each delayed UI step is posted under one of these
	 * codes so it can be cancelled or de-duplicated with removeMessages and hasMessages.
	 */
	private static final int PLAY_ERROR = 100;
	private static final int PLAY_BUFFER = 101;
	private static final int SCREEN_TO_SENSOR = 103;
	private static final int PLAY_WHAT_TIMEOUT = 104;
	private static final int PLAY_WHAT_HIDE_TIMEOUT = 105;
	private static final int PLAY_WHAT_UPDATE = 106;
	private static final int PLAY_WHAT_SHOW_LIKE = 107;
	private static final int PLAY_WHAT_HIDE_LIKE = 108;
	private static final int PLAY_HIDE_LOCK = 111;
	private static final int PLAY_NET_ERROR = 110;
	/**
	 * Playback speed multipliers. mPlaySpeed starts at PLAY_SPEED_NORMAL, cleanPlayStatus resets
	 * it to that value for each new video, and onPrepared applies it through setPlaybackSpeed.
	 */
	public static final float PLAY_SPEED_DOUBLE_NORMAL = 2.0F;
	public static final float PLAY_SPEED_FAST_NORMAL = 1.5F;
	public static final float PLAY_SPEED_HALF_NORMAL = 0.5F;
	public static final float PLAY_SPEED_NORMAL = 1.0F;
	/**
	 * One filter shared by all instances; the static block adds SCREEN_OFF, so a single
	 * ScreenReceiver sees both the on and the off transition.
	 */
	private static final IntentFilter SCREEN_FILTER = new IntentFilter(Intent.ACTION_SCREEN_ON);

	static{
		SCREEN_FILTER.addAction(Intent.ACTION_SCREEN_OFF);
	}

	/**
	 * Wall-clock time of the first prepare in a session. playEnd turns it into watched
	 * milliseconds: a start at 10 000, an end at 70 000 and 15 000 ms paused give 45 000.
	 */
	private long mPlayStartTime;
	/**
	 * Player position in ms captured on pause, on a network switch and in playEnd; handleHistory
	 * stores it as the resume point.
	 */
	private long mStopDuration;
	/**
	 * Holds a timestamp while paused (set in pause and by the network receiver), and resume() or
	 * the continue button turns it into the paused duration. onPrepared starts the session clock
	 * only when it is zero.
	 */
	private long mPauseTime;
	/**
	 * Last seek target or buffering-start position. resume() seeks back to it, and the
	 * buffering-end event reports it as the stall point.
	 */
	private volatile long mSeekingPosition;
	/**
	 * Time buffering started; the buffering-end event subtracts it to report how long the stall
	 * lasted.
	 */
	private long loadingTime;

	/**
	 * Both are created in prePlayView. The pool has a single thread, so URL parses run one at a
	 * time in submission order.
	 */
	private VideoUrlAuther parser;
	private ExecutorService executorService;

	private Video mCurVideo;
	private VideoController mVideoController;
	private WqIjkPlayerView mWqPlayer;

	private FrameLayout mPlayerLayout;
	/**
	 * Shows one overlay panel at a time (play list, speed or resolution); each show method empties
	 * it before adding its own view.
	 */
	private RelativeLayout mCustomViewContainer;
	private RelativeLayout mDlnaContainer;

	private ImageButton mVideoLockTv;
	private ImageButton mScreenIb;

	private TextView mTimeoutTipTv;
	/**
	 * Third-party pre-roll view. While it is showing, pause and resume only stop or restart its
	 * countdown.
	 */
	private PlayPreAd mPreviewAd;
	private PlayPauseAd mPauseViewAd;
	/**
	 * Created on the first video pre-roll and reused afterwards through setViewData.
	 */
	private PlayPreView mPlayPreView;

	private boolean isPause;
	public boolean isPlayed;
	public boolean isRender;
	private boolean isQualityChanged;
	/**
	 * True from startPlay until onPrepared clears it; onError sends it as the prestp field.
	 */
	private boolean isPreStp = true;
	private boolean isNotAutoPlay = true;
	private boolean isCompletion;
	/**
	 * Both flags are set by callers before play and decide isNeedPreVideo; insertPlay clears
	 * isAutoPlay once playback starts.
	 */
	private boolean isAutoPlay;
	private boolean isCLickPlay;
	/**
	 * Screen lock state; while it is set, onConfigurationChanged ignores rotations.
	 */
	private boolean isLocked;
	/**
	 * Set only for the synchronous span of switchPlaySpeed, so stop() leaves the activity's ad
	 * view in place during that restart.
	 */
	private boolean isSwitchPlaySpeed;
	/**
	 * The three dialogs are built on first use and reshown afterwards, keeping the message and
	 * listeners from when they were built.
	 */
	private CommonDialog mPlayErrorDialog;
	private CommonDialog mDownloadPlayDialog;
	private CommonDialog mNetworkChangeDialog;

	private PlayTopicView mTopicView;
	private View mVideoViewBg;

	private TextView mLoadRateView;
	private ProgressBar mLoadingPb;

	private ImageButton mBackIv;

	private ScreenReceiver mScreenReceiver;
	private NetworkChangeReceiver mNetworkChangeReceiver;
	private VideoActionBar mVideoActionBar;

	private DlnaController mDlnaController;
	/**
	 * Height-to-width ratio of the portrait player box. 0.5625 is 9/16, so a 1080 px wide screen
	 * gives a box 607 px tall.
	 */
	private float mAspectRatio = 0.5625F;
	/**
	 * When set, onCompletion replays the same video instead of moving on. Toggled only for videos
	 * whose loop flag is true.
	 */
	private boolean enableLoop = false;
	private PlayListFullScreenView mPlayListView;
	private PlaySpeedView mPlaySpeedView;
	private PlayResolutionView mPlayResoluView;
	private PlayActivity mActivity;
	private VideoPlayerHandler mHandler;
	private Player mPlayer;
	private VideoResolu mVideoResolu;
	public IjkMediaPlayer mIjkMediaPlayer;
	/**
	 * Pending start position in ms. It is handed to the player once and reset to 0, so a later
	 * start does not seek again.
	 */
	private long mSeekWhenPrepared;
	private float mPlaySpeed = PLAY_SPEED_NORMAL;
	/**
	 * Either SCREEN_ORIENTATION_PORTRAIT or SCREEN_ORIENTATION_LANDSCAPE; switchPlayMode is the
	 * only place that changes it.
	 */
	private int mPlayMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	private boolean isLiveVideoFullScreen;
	/**
	 * Ids of consecutive videos watched in the same playlist; recordHistory maintains the run.
	 */
	private List<String> mHistoryWids;

	/**
	 * Copied from the last pre-video response; showPauseAd needs it to be true.
	 */
	private boolean mDisPauseAd;

	public float getAspectRatio(){
		return mAspectRatio;
	}

	public boolean isPreStp(){
		return isPreStp;
	}

	public void setPlayHelper(Player player){
		mPlayer = player;
	}

	public boolean isPause(){
		return isPause;
	}

	public boolean isLiveVideoFullScreen(){
		return isLiveVideoFullScreen;
	}

	public BaseWqPlayerView getPlayLayout(){
		return mWqPlayer;
	}

	public boolean isPlaying(){
		return mWqPlayer != null && mWqPlayer.isPlaying();
	}

	public boolean isEnableLoop(){
		return enableLoop;
	}

	/**
	 * Returns -1 whenever the player is missing or not playing, including while it is paused
	 * mid-video.
	 */
	public long getDuration(){
		if(mWqPlayer != null){
			if(mWqPlayer.isPlaying()){
				return mWqPlayer.getDuration();
			}
		}
		return -1;
	}

	/**
	 * Returns 0 whenever the player is missing or not playing, so a paused video reports 0 here.
	 */
	public long getCurrentPosition(){
		if(mWqPlayer != null){
			if(mWqPlayer.isPlaying()){
				return mWqPlayer.getCurrentPosition();
			}
		}
		return 0;
	}

	public void toggleMediaControlsVisiblity(){
		if(mWqPlayer != null){
			mWqPlayer.toggleMediaControlsVisiblity();
		}
	}

	public int getPlayMode(){
		return mPlayMode;
	}

	public Player getPlayer(){
		return mPlayer;
	}

	@Override
	public VideoPlayerHandler getHandler(){
		return mHandler;
	}

	/**
	 * Runs all delayed UI work for the view on the main thread. It is keyed to the owning
	 * activity, not the view, and finds the current PlayView through the activity's Player each
	 * time.
	 */
	private static class VideoPlayerHandler extends WeakHandler<PlayActivity>{

		private VideoPlayerHandler(PlayActivity owner){
			super(owner);
		}

		@Override
		public void handleMessage(Message msg){
			// Drops the message when the owner is gone, has no Player or is finishing, so posts
			// that arrive after teardown do nothing.
			PlayActivity activity = getOwner();
			if(activity != null && activity.mPlayer != null){
				if(activity.isFinishing()){
					return;
				}
				PlayView pv = activity.mPlayer.getPlayView();
				if(pv == null){
					return;
				}
				switch(msg.what){
				// Error messages also stop the simulated rate ticker and blank its text, so the
				// dialog is not shown over a running counter.
				case PLAY_ERROR:
					pv.showErrorDialog(msg.obj, false);
					removeMessages(PLAY_WHAT_UPDATE);
					pv.mLoadRateView.setText("");
					break;
				// Passing true makes the retry and cancel buttons log their analytics event.
				case PLAY_NET_ERROR:
					pv.showErrorDialog(msg.obj, true);
					removeMessages(PLAY_WHAT_UPDATE);
					pv.mLoadRateView.setText("");
					break;
				case PLAY_BUFFER:
					// Runs on the main thread with the URL that playBuffer put in the bundle; the
					// logo follows the parsed resolution's self-mark flag.
					pv.startBuffer(msg.getData().getString("online_url"));
					if(pv.mWqPlayer != null){
						pv.mWqPlayer.showSelfLogo(pv.mVideoResolu != null && pv.mVideoResolu.hasSelfMark);
					}
					break;
				// Hands rotation back to the sensor after the delay that play or
				// onConfigurationChanged posted.
				case SCREEN_TO_SENSOR:
					removeMessages(SCREEN_TO_SENSOR);
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					break;
				// Posted 5 s after a non-normal resolution starts loading. If nothing is playing
				// by then, the tip suggesting a resolution switch appears and is hidden 3 s later.
				case PLAY_WHAT_TIMEOUT:
					if(!pv.mWqPlayer.isPlaying()){
						if(!"normal".equals(pv.mPlayResoluView.getCurVideoResolu())){
							pv.mTimeoutTipTv.setVisibility(View.VISIBLE);
							sendEmptyMessageDelayed(PLAY_WHAT_HIDE_TIMEOUT, 3000);
						}
					}
					break;
				case PLAY_WHAT_HIDE_TIMEOUT:
					if(pv.mTimeoutTipTv.getVisibility() == View.VISIBLE){
						pv.mTimeoutTipTv.setVisibility(View.GONE);
					}
					break;
				case PLAY_WHAT_UPDATE:
					// Self-rescheduling ticker: while not playing it reposts itself every 1000 ms
					// with a random 0 to 9 k/s figure, and it stops on the first tick that finds
					// playback running.
					if(pv.mWqPlayer.isPlaying()){
						removeMessages(PLAY_WHAT_UPDATE);
					}else{
						// 显示模拟网速
						pv.mLoadRateView.setText(new Random().nextInt(10) + "k/s");
						sendEmptyMessageDelayed(PLAY_WHAT_UPDATE, 1000);
					}
					break;
				// Posted 10 s after prepare; fills the topic panel with the current video and
				// hides it 5 s later.
				case PLAY_WHAT_SHOW_LIKE:
					pv.mTopicView.setVideo(pv.mCurVideo, pv);
					sendEmptyMessageDelayed(PLAY_WHAT_HIDE_LIKE, 5000);
					break;
				case PLAY_WHAT_HIDE_LIKE:
					if(pv.mTopicView.getVisibility() == View.VISIBLE){
						pv.mTopicView.setVisibility(View.GONE);
					}
					break;
				case PLAY_HIDE_LOCK:
					pv.mVideoLockTv.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		}
	}

	@Nullable
	private Video getNextVideo(){
		if(mActivity != null && mActivity.mNextController != null){
			VideoContext vc = mActivity.mNextController.getNextVideo();
			if(vc != null){
				return vc.video;
			}
		}
		return null;
	}

	public PlayActivity getActivity(){
		return mActivity;
	}

	/**
	 * Records the target for analytics and buffering bookkeeping before the player seeks.
	 */
	public void seekToPos(long msec){
		if(mWqPlayer != null){
			analyticsSeekPosition(msec);
			mWqPlayer.seekToNewPos(msec);
		}
	}

	public void seekWhenPrepared(long seekWhenPrepared){
		this.mSeekWhenPrepared = seekWhenPrepared;
	}

	public boolean isComplition(){
		return isCompletion;
	}

	/**
	 * Query with a side effect: when locked it re-shows the lock button and restarts its 3 s
	 * auto-hide, so a call made on a touch reveals the button.
	 */
	public boolean isLocked(){
		if(isLocked){
			mVideoLockTv.setVisibility(View.VISIBLE);
			mHandler.removeMessages(PLAY_HIDE_LOCK);
			mHandler.sendEmptyMessageDelayed(PLAY_HIDE_LOCK, 3000);
		}
		return isLocked;
	}

	public List<String> getHistorywids(){
		return mHistoryWids;
	}

	public PlayView(Context context){
		super(context);
		init();
	}

	public PlayView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PlayView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Receivers are tied to attachment, so a detached view neither pauses on screen-off nor reacts
	 * to network changes.
	 */
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		registerReceivers();
	}

	/**
	 * Detach also destroys the player view that initView created.
	 */
	@Override
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		unRegisterReceivers();
		if(mWqPlayer != null){
			mWqPlayer.destroy();
		}
	}

	private void init(){
		// The context must be a PlayActivity; with any other context this cast throws
		// ClassCastException.
		mActivity = (PlayActivity) getContext();
		mHandler = new VideoPlayerHandler(mActivity);
		LayoutInflater.from(mActivity).inflate(R.layout.layer_play_fragment, this);
		mHistoryWids = new ArrayList<>();
		initView(this);
	}

	/**
	 * Also called from playForPlaySpeed, which makes a fresh WqIjkPlayerView each time.
	 * mPlayResoluView is created only once, so the chosen resolution survives that rebuild.
	 */
	private void initView(View view){

		mCustomViewContainer = (RelativeLayout) view.findViewById(R.id.rlayout_custom_view);

		mTimeoutTipTv = (TextView) view.findViewById(R.id.tv_video_switch_normal_resolu);
		// Rich-text tip with a highlighted word; onClick routes taps on it to switchPlayResolu.
		mTimeoutTipTv.setText(Html.fromHtml("网络似乎不顺畅?切换<font color='#0099ff'>清晰度</font>试试"));

		mWqPlayer = new WqIjkPlayerView(getContext());
		mPlayerLayout = (FrameLayout) view.findViewById(R.id.flayout_player_container);
		mPlayerLayout.addView(mWqPlayer);
		// The play-state listener feeds onStateChanged, which drives the pause ad and isPause.
		if(mWqPlayer.getVideoView() != null){
			((ExtendIjkVideoView)mWqPlayer.getVideoView()).setOnPlayStateListener(this);
		}
		mLoadRateView = (TextView) view.findViewById(R.id.load_rate);
		mBackIv = (ImageButton) view.findViewById(R.id.title_left_back);
		mLoadingPb = (ProgressBar) view.findViewById(R.id.pb_video_loading);
		mVideoViewBg = view.findViewById(R.id.tv_videoview_bg);
		mVideoLockTv = (ImageButton) view.findViewById(R.id.tv_video_lock);
		mScreenIb = (ImageButton) view.findViewById(R.id.mediacontroller_to_screen);
		mTopicView = (PlayTopicView) view.findViewById(R.id.ptv_topicview);
		mVideoActionBar = (VideoActionBar) view.findViewById(R.id.view_video_action_bar);
		mPreviewAd = (PlayPreAd) view.findViewById(R.id.ppad_view);
		mPauseViewAd = (PlayPauseAd) view.findViewById(R.id.v_pause_ad);
		mDlnaContainer = (RelativeLayout) view.findViewById(R.id.rlayout_dlna_tv);
		if(mPlayResoluView == null){
			mPlayResoluView = new PlayResolutionView(getContext());
			mPlayResoluView.setPlayView(this);
		}
		registListener();
	}

	/**
	 * Must run before the first play: startPlay uses mVideoController and syncParse uses parser
	 * and executorService.
	 */
	public void prePlayView(){
		initMediaController(this);
		parser = new VideoUrlAuther();
		executorService = Executors.newFixedThreadPool(1);
	}

	/**
	 * Pushes the current video into the controller and the resolution view; switchPlayLoopAction
	 * also calls it so the controller reflects the toggled loop state.
	 */
	private void initTipLayer(){
		mVideoController.setCurVideo(mCurVideo);
		mPlayResoluView.setCurVideo(mCurVideo);
	}

	private void initMediaController(View view){
		mVideoController = new VideoController(this, view, mWqPlayer);
		mVideoController.attachController();
	}

	/**
	 * The progress bar, rate text and background cover appear and disappear together.
	 */
	private void showLoading(boolean loading){
		if(loading){
			mLoadingPb.setVisibility(View.VISIBLE);
		}else{
			mLoadingPb.setVisibility(View.GONE);
		}
		mLoadRateView.setVisibility(loading ? View.VISIBLE : View.GONE);
		mVideoViewBg.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	/**
	 * Saves a history row marked local when the file is downloaded and uploads playlist history.
	 * It then maintains mHistoryWids: the run is cleared when there is no playlist, when the
	 * playlist is liked or when the playlist changes, and otherwise grows by one entry. Three
	 * videos of playlist P give [P, P, P]; a video from Q then clears it to [], and the next Q
	 * video starts [Q].
	 */
	private void recordHistory(){
		mActivity.recordHistory();
		HisVideo hv = new HisVideo(mCurVideo);
		hv.setLocalWatch(FileHelper.downloadVideo(mCurVideo.wid) ? 1 : 0);
		DaoManager.getDao(HisVideoDao.class).save(hv);
		if(StringUtil.isNotNull(mCurVideo.playlist)){
			new PlayHisUpload().uploadPlHis(mCurVideo.playlist, mCurVideo.wid);
		}
		if(StringUtil.isNull(mCurVideo.playlist)){
			mHistoryWids.clear();
		}else if(mActivity.getPlayList() != null && mActivity.getPlayList().liked){
			mHistoryWids.clear();
		}else if(mHistoryWids.size() == 0){
			mHistoryWids.add(mCurVideo.playlist);
		}else{
			if(TextUtils.equals(mHistoryWids.get(0), mCurVideo.playlist)){
				mHistoryWids.add(mCurVideo.playlist);
			}else{
				mHistoryWids.clear();
			}
		}
	}

	/**
	 * Loop and speed are per video, so each new play starts unlooped at 1.0x.
	 */
	private void cleanPlayStatus(){
		enableLoop = false;
		mPlaySpeed = PLAY_SPEED_NORMAL;
	}

	/**
	 * Entry point for play, replay, the error-dialog retry and exitDlna. It stops the old stream
	 * first, refreshes UI and history, and then chooses between the pre-roll request and direct
	 * playback.
	 */
	public void startPlay(){
		LogUtil.d("------startPlay.wid " + mCurVideo.wid);
		mPauseTime = 0;
		showLoading(true);
		// A quality switch keeps the render flag; any other start waits again for
		// MEDIA_INFO_VIDEO_RENDERING_START, which onStateChanged relies on.
		if(!isQualityChanged){
			isRender = false;
		}
		mWqPlayer.stopPlayback();
		mVideoController.setAlongShow(false);
		mActivity.setSnapRecordPrepared(false);
		hidePlayListView();

		initTipLayer();
		recordHistory();
		changeVerticalAspectRatio();
		isCompletion = false;
		isPreStp = true;
		mVideoActionBar.setVideo(mCurVideo, this);
		// Pre-roll is asked for only on a fresh start that is not being cast. Quality switches and
		// casting go straight to insertAdPlay.
		if(!isQualityChanged && isNeedPreVideo() && !DlnaHelper.isShooting){
			loadPreLiveVideo();
		}else{
			insertAdPlay();
		}
		hidePauseAd();
	}

	/**
	 * Needs the pre-video pref (default true), and then either a start that is neither auto nor
	 * click play, or the continue pref at 1 (default 1). Auto play with the continue pref at 0
	 * therefore skips pre-roll.
	 */
	private boolean isNeedPreVideo(){
		return PrefsUtil.getCommonBooleanPrefs("sp_show_pre_video", true) && (!isAutoPlay && !isCLickPlay || PrefsUtil.getCommonIntPrefs("sp_show_continue_pre_video", 1) == 1);
	}

	/**
	 * Requests pre-roll and small-window content with a 1000 ms timeout and no retry. Errors, auth
	 * failures and unusable answers log ispre:0 and fall back to insertAdPlay; an ad branch logs
	 * ispre:1 and hands control to the ad view instead.
	 */
	private void loadPreLiveVideo(){
		final long time = System.currentTimeMillis();
		GsonRequestWrapper<PreLiveVideoContent> wrapper = new GsonRequestWrapper<PreLiveVideoContent>() {

			@Override
			protected String generalUrl() {
				// Sends the video id, the topic cid and the playlist id, each only when present.
				ParamBuilder paramBuilder = new ParamBuilder();
				if(mCurVideo != null){
					paramBuilder.append("wid", mCurVideo.wid);
					Topic topic = mCurVideo.getTopic();
					if(topic != null && StringUtil.isNotNull(topic.cid)){
						paramBuilder.append("cid",topic.cid);
					}
					if(StringUtil.isNotNull(mCurVideo.playlist)){
						paramBuilder.append("qdid", mCurVideo.playlist);
					}
				}
				return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().PRE_VIDEO_LIVE_URL);
			}

			@Override
			protected void onAuthFailure(int status) {
				insertAdPlay();
				Analytics.getInstance().event("preget", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid),
						"seq:" + (mCurVideo == null ? "" : mCurVideo.sequenceId), "ispre:0");
			}

			@Override
			protected void onError(int status, VolleyError error) {
				insertAdPlay();
				Analytics.getInstance().event("preget", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid),
						"seq:" + (mCurVideo == null ? "" : mCurVideo.sequenceId), "ispre:0");
			}

			@Override
			protected boolean needRetry() {
				return false;
			}

			@Override
			protected int getTimeOutMs() {
				return 1000;
			}

			@Override
			protected void onSuccess(PreLiveVideoContent response) {
				LogUtil.d("-------------during time = " + (System.currentTimeMillis() - time));
				if(response == null || !response.success){
					//网络数据获取失败
					Analytics.getInstance().event("preget", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid),
							"seq:" + (mCurVideo == null ? "" : mCurVideo.sequenceId), "ispre:0");
					insertAdPlay();
					return;
				}
				//此处判断权益
				mDisPauseAd = response.disPauseAd;
				if(response.pre != null){
					// A forced-app answer shows a download dialog rather than playing; every exit
					// from that dialog finishes the activity.
					if("force".equals(response.pre.adType) && response.pre.waquAdvert != null){
						Analytics.getInstance().event("preget", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid),
								"seq:" + (mCurVideo == null ? "" : mCurVideo.sequenceId), "ispre:1");
						showForceAppDialog(response.pre.waquAdvert);
					}else if(!mActivity.isSnapRecordViewShown()){
						if("third".equals(response.pre.adType)){
							//第三方前贴
							Analytics.getInstance().event("preget", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid),
									"seq:" + (mCurVideo == null ? "" : mCurVideo.sequenceId), "ispre:1");
							mPreviewAd.initAd(PlayView.this, response.pre);
						}else if("waqu_live".equals(response.pre.adType) && StringUtil.isNotNull(response.pre.preurl) && response.pre.live != null){
							//视频前贴
							Analytics.getInstance().event("preget", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid),
									"seq:" + (mCurVideo == null ? "" : mCurVideo.sequenceId), "ispre:1");
							// The first video pre-roll builds the view; later ones only swap its
							// data before it starts again.
							if(mPlayPreView == null){
								mPlayPreView = new PlayPreView(mActivity, PlayView.this, response.pre, mCurVideo);
							}else{
								mPlayPreView.setViewData(response.pre, mCurVideo);
							}
							mPlayPreView.startAdPreview();
						}else if("waqu_ad".equals(response.pre.adType) && StringUtil.isNotNull(response.pre.preurl) && response.pre.waquAdvert != null){
							//视频前贴
							Analytics.getInstance().event("preget", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid),
									"seq:" + (mCurVideo == null ? "" : mCurVideo.sequenceId), "ispre:1");
							if(mPlayPreView == null){
								mPlayPreView = new PlayPreView(mActivity, PlayView.this, response.pre, mCurVideo);
							}else{
								mPlayPreView.setViewData(response.pre, mCurVideo);
							}
							mPlayPreView.startAdPreview();
						}else{
							Analytics.getInstance().event("preget", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid),
									"seq:" + (mCurVideo == null ? "" : mCurVideo.sequenceId), "ispre:0");
							insertAdPlay();
						}
					}else{
						Analytics.getInstance().event("preget", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid),
								"seq:" + (mCurVideo == null ? "" : mCurVideo.sequenceId), "ispre:0");
						insertAdPlay();
					}
				}else{
					Analytics.getInstance().event("preget", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid),
							"seq:" + (mCurVideo == null ? "" : mCurVideo.sequenceId), "ispre:0");
					insertAdPlay();
				}
				// Small-window content goes to the activity only in portrait and only without the
				// snap record view.
				if(!mActivity.isSnapRecordViewShown() && response.small != null){
					if("small_window".equals(response.small.adType) && response.small.smallWindowAd != null){
						//小窗口广告
						if(mPlayer != null && mPlayer.getPlayMode() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
							mActivity.setAdContent(response.small);
						}
					}else if("live_small".equals(response.small.adType) && StringUtil.isNotNull(response.small.preurl)){
						if(mPlayer != null && mPlayer.getPlayMode() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
							mActivity.setAdContent(response.small);
						}
					}
				}
			}
		};
		wrapper.start(PreLiveVideoContent.class);
	}

	/**
	 * 隐藏前贴片
	 */
	public void hidePreAdView(){
		mActivity.hideAdView();
		if(mPreviewAd != null && mPreviewAd.isAdShow()){
			mPreviewAd.stopSkipPlayAd();
		}
		if(mPlayPreView != null && mPlayPreView.isAdShown()){
			mPlayPreView.stopVideoPreview();
		}
	}

	/**
	 * The cancel text is hidden and outside taps do nothing. The positive action opens the app if
	 * it is installed, or starts its download, then finishes the activity; dismissal finishes it
	 * too.
	 */
	private void showForceAppDialog(WaquAdvertisement advertisement){
		if(advertisement != null){
			final DownloadTipDialog mDownloadTipDialog = new DownloadTipDialog(mActivity);
			Analytics.getInstance().event("chipps", "refer:" + mActivity.getRefer() + "_force_app");
			mDownloadTipDialog.hideCancelTv();
			mDownloadTipDialog.showDialog(advertisement);
			mDownloadTipDialog.setCanceledOnTouchOutside(false);
			mDownloadTipDialog.setPositiveListener(v -> {
				if(SystemUtil.checkApkExist(mActivity, advertisement.packageName)){
					SystemUtil.launchVideoApp(mActivity, mCurVideo, advertisement.packageName);
				}else{
					DownloadApkManager.startApkDownLoadService();
					DownloadApkManager.getInstance().startApkDownLoad(advertisement);
				}
				mActivity.finish();
			});
			mDownloadTipDialog.setOnDismissListener(dialog -> mActivity.finish());
		}
	}


	/**
	 * Clears isQualityChanged after starting, so the next startPlay considers pre-roll again.
	 */
	public void insertAdPlay(){
		insertPlay();
		isQualityChanged = false;
	}

	/**
	 * Resumes from the saved position when more than 1000 ms was watched: msec 1500 seeks to 1.5
	 * s, while 800 or the completed marker -1 start from 0. A downloaded video plays from its
	 * local file; anything else goes through the online path.
	 */
	public void insertPlay(){
		isAutoPlay = false;
		HisVideo hisVideo = DaoManager.getDao(HisVideoDao.class).load(mCurVideo.wid);
		if(hisVideo != null && hisVideo.msec > 1000){
			seekWhenPrepared(hisVideo.msec);
			CommonUtil.showToast("自动跳转到上次播放的位置:" + StringUtil.generateTime(hisVideo.msec));
		}
		if(FileHelper.downloadVideo(mCurVideo.wid)){
			mWqPlayer.setSeekWhenPrepared(mSeekWhenPrepared);
			File videoFile = FileHelper.getDownloadFileFromPath(mCurVideo.wid);
			String hasFile = videoFile != null && videoFile.exists() ? "1" : "0";
			// Two events bracket the local start, and both record whether the file exists on disk.
			Analytics.getInstance().event("snvpb", "wid:" + mCurVideo.wid, "seq:" + mCurVideo.sequenceId, "dd:" + hasFile);
			mWqPlayer.playNative(videoFile);
			// Cleared after it is handed to the player so a later online start does not seek
			// again.
			mSeekWhenPrepared = 0;
			Analytics.getInstance().event("snvp", "wid:" + mCurVideo.wid, "seq:" + mCurVideo.sequenceId, "dd:" + hasFile);
			if(mWqPlayer != null){
				mWqPlayer.showSelfLogo(false);
			}
		}else{
			startDownloadPlay();
		}
	}

	public void showPauseAd(){
		// The pause ad appears only in landscape, only when allowed by the last response, and
		// only once while it is already visible.
		if(mDisPauseAd && mPlayMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && mPauseViewAd != null && mPauseViewAd.getVisibility() != View.VISIBLE){
			mPauseViewAd.showAdView(this);
		}
	}

	public void hidePauseAd(){
		if(mPauseViewAd != null){
			mPauseViewAd.setVisibility(View.GONE);
		}
	}

	/**
	 * With no connection it posts the network error. On mobile data without the allow-mobile pref
	 * it asks first and returns, and only the continue button proceeds; with the pref set it just
	 * shows a toast and continues.
	 */
	private void startDownloadPlay(){
		if(!NetworkUtil.isConnected(mActivity)){
			mHandler.removeMessages(PLAY_NET_ERROR);
			Message msg = new Message();
			msg.what = PLAY_NET_ERROR;
			msg.obj = R.string.net_error;
			mHandler.sendMessage(msg);
		}else{
			if(NetworkUtil.isMobileAvailable()){
				if(!PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_play", false)){
					Analytics.getInstance().event("chipps", "refer:" + "play_no_wifi");
					CommonDialog dialog = new CommonDialog(mActivity);
					dialog.setMessage(mActivity.getString(R.string.mobile_net_tip));
					dialog.setPositiveListener("继续播放", v -> {
						dialog.hidDialog();
						Analytics.getInstance().event("plw", "wid:" + mCurVideo.wid, "type:" + getPlayType(), "seq:" + mCurVideo.sequenceId, "ctag:" + mCurVideo.ctag, "wait:" + "1", "refer:" + "play_no_wifi");
						downloadPlay();
					});
					dialog.setCancelListener("停止播放", v -> {
						dialog.hidDialog();
						Analytics.getInstance().event("plw", "wid:" + mCurVideo.wid, "type:" + getPlayType(), "seq:" + mCurVideo.sequenceId, "ctag:" + mCurVideo.ctag, "wait:" + "0", "refer:" + "play_no_wifi");
						mPlayer.stopPlayVideo(true, false);
					});
					dialog.showDialog();
					return;
				}else{
					CommonUtil.showToast(mActivity, R.string.mobile_net_tip, Toast.LENGTH_SHORT);
				}
			}
			downloadPlay();
		}
	}

	/**
	 * Starts the simulated rate ticker 500 ms later when connected, then resolves the URL off the
	 * main thread.
	 */
	private void downloadPlay(){
		if(NetworkUtil.isConnected(mActivity))
			mHandler.sendEmptyMessageDelayed(PLAY_WHAT_UPDATE, 500);
		syncParse(false);
	}

	/**
	 * Moves to the next candidate URL and parses again by type; onError uses it for online
	 * failures. mVideoResolu must already exist.
	 */
	public void downloadPlayNext(){
		mVideoResolu.index++;
		syncParse(true);
	}

	/**
	 * Parsing runs on the executor thread and playBuffer posts the outcome back through the
	 * handler. A non-normal resolution also arms the 5 s slow-load tip.
	 */
	private void syncParse(final boolean byType){
		executorService.execute(() -> {
			if(byType){
				parser.parseByType(mCurVideo, mVideoResolu, true);
			}else{
				parser.parse(mCurVideo, mVideoResolu, true);
			}
			playBuffer();
			if(!"normal".equals(mVideoResolu.resolu)){
				mHandler.sendEmptyMessageDelayed(PLAY_WHAT_TIMEOUT, 5000);
			}
		});
	}

	/**
	 * Three outcomes: while casting, a URL goes to the cast helper; an empty URL posts PLAY_ERROR
	 * with the server message or a generic text; otherwise PLAY_BUFFER carries the URL to the main
	 * thread.
	 */
	private void playBuffer(){
		String playUrl = mVideoResolu.playUrl == null ? "" : mVideoResolu.playUrl.url;
		LogUtil.d("------online url: " + playUrl);
		if(DlnaHelper.isShooting && !TextUtils.isEmpty(playUrl)){
			DlnaHelper.getInstance().mPlayUrl = playUrl;
			// Clears every pending message on the cast helper's handler before the new URL is set,
			// so earlier cast steps do not run against it.
			DlnaHelper.getInstance().getHandler().removeCallbacksAndMessages(null);
			if(mDlnaController != null){
				// The cast controller is a view, so its update is moved onto the UI thread from
				// this executor thread.
				getActivity().runOnUiThread(() -> mDlnaController.setVideo(mCurVideo, mVideoResolu, mPlayResoluView.getCurVideoResolu(), false));
			}
			DlnaHelper.getInstance().setAvURL();
		}else if(TextUtils.isEmpty(playUrl)){
			mHandler.removeMessages(PLAY_ERROR);
			// The slow-load tip is cancelled too, so it does not appear over the error dialog.
			mHandler.removeMessages(PLAY_WHAT_TIMEOUT);
			Message msg = new Message();
			msg.what = PLAY_ERROR;
			msg.obj = mVideoResolu.message == null ? R.string.VideoView_error_text_unknown : mVideoResolu.message;
			mHandler.sendMessage(msg);
			Analytics.getInstance().event("pfail", "wid:" + mCurVideo.wid, "type:" + getPlayType(), "seq:" + mCurVideo.sequenceId, "failstep:" + "1", "info:" + "pup_fail");
		}else{
			Message message = new Message();
			Bundle bundle = new Bundle(1);
			bundle.putString("online_url", playUrl);
			message.setData(bundle);
			message.what = PLAY_BUFFER;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Called on the main thread from PLAY_BUFFER, and the pending seek is applied exactly once
	 * before buffering starts.
	 */
	public void startBuffer(String onLiveUrl){
		Analytics.getInstance().event("psls", "wid:" + mCurVideo.wid, "type:" + getPlayType(), "seq:" + mCurVideo.sequenceId, "ctag:" + mCurVideo.ctag, "ft:" + mVideoResolu.resoluType, "h:" + (mVideoResolu.playUrl == null ? "" : CommonUtil.getUrlHost(mVideoResolu.playUrl.url)), "index:" + mVideoResolu.index);
		if(mSeekWhenPrepared != 0L){
			mWqPlayer.setSeekWhenPrepared(mSeekWhenPrepared);
			mSeekWhenPrepared = 0L;
		}

		mWqPlayer.startBuffer(onLiveUrl);
	}

	public String getPlayType(){
		return mWqPlayer == null ? "" : mWqPlayer.getPlayType();
	}

	/**
	 * Off Wi-Fi the result is "normal". On Wi-Fi it is the server pref, with empty read as
	 * "normal", unless the user saved a different value: server "high" with an empty user value
	 * gives "high", and user "low" gives "low".
	 */
	public String getDefaultResolution(){
		String resolu;
		if(NetworkUtil.isWifiAvailable()){
			String serverResoluStr = PrefsUtil.getCommonStringPrefs("sp_wifi_play_resolution", "normal");
			if(StringUtil.isNull(serverResoluStr)){
				serverResoluStr = "normal";
			}
			String userResolu = PrefsUtil.getCommonStringPrefs("flag_play_resolution", "");
			resolu = StringUtil.isNotNull(userResolu) && !userResolu.equals(serverResoluStr) ? userResolu : serverResoluStr;
		}else{
			resolu = "normal";
		}
		return resolu;
	}

	/**
	 * stop() runs playEnd first, which writes the current position into history; that is why the
	 * row is loaded afterwards. The new sequence id separates the two sessions in analytics, and
	 * isQualityChanged skips pre-roll.
	 */
	public void switchResolu(Video video, String resolu){
		stop(false);
		long newSequenceId = System.currentTimeMillis();
		Analytics.getInstance().event("chcla", "wid:" + video.wid, "type:" + getPlayType(), "bseq:" + video.sequenceId, "aseq:" + newSequenceId);

		video.sequenceId = newSequenceId;
		isQualityChanged = true;
		HisVideo hisVideo = DaoManager.getDao(HisVideoDao.class).load(video.wid);
		long videoPos = 0;
		if(hisVideo != null){
			videoPos = hisVideo.msec;
		}
		seekWhenPrepared(videoPos);
		play(video, resolu);
	}

	public void play(Video video){
		play(video, getDefaultResolution());
	}

	/**
	 * Any exception while starting becomes a PLAY_ERROR message with the generic text rather than
	 * a crash.
	 */
	private void play(Video video, String resolu){
		try{
			mCurVideo = video;
			mVideoResolu = new VideoResolu(mCurVideo.wid, resolu);
			cleanPlayStatus();
			isNotAutoPlay = mActivity.getPlayRecords().isEmpty() || !isCompletion;
			startPlay();
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			// sourceType 2 is held in portrait; onClick handles those videos through
			// switchLiveVideoMode instead of rotating.
			if(mCurVideo.sourceType == 2){
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				if(PrefsUtil.getProfileBooleanPrefs(userInfo, "flag_pre_auto_rotate", true)){
					// With auto-rotate on, the activity is held at the current mode for now and
					// handed to the sensor after 1000 ms.
					mHandler.sendEmptyMessageDelayed(SCREEN_TO_SENSOR, 1000);
					mActivity.setRequestedOrientation(mPlayMode);
				}
			}
			mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}catch(Exception e){
			mHandler.removeMessages(PLAY_ERROR);
			Message msg = new Message();
			msg.what = PLAY_ERROR;
			msg.obj = R.string.VideoView_error_text_unknown;
			mHandler.sendMessage(msg);
			LogUtil.e(e);
		}
	}

	/**
	 * Closes the finished session through playEnd, then restarts under a new sequence id so each
	 * loop round is reported on its own.
	 */
	public void replay(){
		playEnd();
		mCurVideo.sequenceId = System.currentTimeMillis();
		startPlay();
	}

	public Video getCurrentVideo(){
		return mCurVideo;
	}

	public void playNext(int auto){
		mActivity.playNext(auto);
	}

	public void setAutoPlayFLay(boolean autoPlay){
		this.isAutoPlay = autoPlay;
	}

	public void setClickPlayFLay(boolean isCLickPlay){
		this.isCLickPlay = isCLickPlay;
	}

	public VideoResolu getVideoResolu(){
		return mVideoResolu;
	}


	public String getCurrentVideoUrl(){
		// Returns an empty string until a URL has been parsed; mVideoResolu itself must already
		// exist.
		return mVideoResolu.playUrl == null ? "" : mVideoResolu.playUrl.url;
	}

	/**
	 * 隐藏播放器
	 */
	public void hideVideoView(){
		// Detaches the player view from whatever parent holds it; showVideoView puts it back into
		// mPlayerLayout.
		if(mWqPlayer != null && mWqPlayer.getParent() != null){
			((ViewGroup) mWqPlayer.getParent()).removeView(mWqPlayer);
		}
	}

	/**
	 * 显示播放器
	 */
	public void showVideoView(){
		if(mWqPlayer != null && mWqPlayer.getParent() == null){
			mPlayerLayout.addView(mWqPlayer);
		}
	}

	/**
	 * Errors are logged and swallowed so a stop always returns normally. With release false the
	 * controller's along-show state is also turned off.
	 */
	public void stop(boolean release){
		try{
			playEnd();
			if(mPlayPreView != null){
				mPlayPreView.stop(release);
			}
			if(!isSwitchPlaySpeed){
				mActivity.hideAdView();
			}
			if(mWqPlayer != null){
				mWqPlayer.stopPlayback();
			}
			// lockScreen toggles, so calling it while locked unlocks, restoring controls and
			// sensor rotation.
			if(isLocked){
				lockScreen();
			}
			mVideoLockTv.setVisibility(View.GONE);
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			hideVideoResoluView();
			hidePlaySpeedView();

			if(!release){
				mVideoController.setAlongShow(false);
			}
		}catch(Exception e){
			LogUtil.e(e);
		}
	}

	/**
	 * Ends a session: it cancels pending tips, reports watched time, updates history and then
	 * zeroes the counters for the next session.
	 */
	private void playEnd(){
		mActivity.setSnapRecordPrepared(false);
		mHandler.removeMessages(PLAY_WHAT_TIMEOUT);
		mHandler.removeMessages(PLAY_WHAT_SHOW_LIKE);
		mHandler.sendEmptyMessage(PLAY_WHAT_HIDE_LIKE);
		mStopDuration = mWqPlayer == null ? 0 : mWqPlayer.getCurrentPosition();
		// Turns the start timestamp into watched ms minus pauses. A session that never prepared
		// stays 0 and is reported as sd 1.
		mPlayStartTime = mPlayStartTime == 0 ? 0 : System.currentTimeMillis() - mPlayStartTime - mPauseTime;
		if(mCurVideo != null){
			Topic topic = mCurVideo.getTopic();
			Analytics.getInstance().event("st", "seq:" + mCurVideo.sequenceId, "type:" + getPlayType(), "tid:" + (topic == null ? "" : topic.cid), "sd:" + (mPlayStartTime > 0 ? mPlayStartTime : 1), "refer:" + mPlayer.getRefer(), "ctag:" + mCurVideo.ctag, "wid:" + mCurVideo.wid, "dd:" + (FileHelper.downloadVideo(mCurVideo.wid) ? "1" : "0"));
			// handleHistory reads mStopDuration, so it must run before the counters are reset
			// below.
			handleHistory();
		}
		mPauseTime = 0;
		mPlayStartTime = 0;
		mStopDuration = 0;
		mSeekingPosition = 0;
	}

	/**
	 * Runs when the stream is ready: it hides the loading UI, cancels the rate ticker and
	 * slow-load tip, and closes any leftover error dialogs.
	 */
	@Override
	public void onPrepared(MediaPlayerWrapper mediaPlayerWrapper){
		showLoading(false);
		mActivity.setSnapRecordPrepared(true);
		// The speed is applied on every prepare, because a speed change rebuilds the player and
		// starts a fresh prepare.
		mediaPlayerWrapper.setPlaybackSpeed(mPlaySpeed);
		mHandler.removeMessages(PLAY_WHAT_UPDATE);
		mHandler.removeMessages(PLAY_WHAT_TIMEOUT);
		mIjkMediaPlayer = (IjkMediaPlayer) mediaPlayerWrapper.mIjkMediaPlayer;
		if(mPlayErrorDialog != null && mPlayErrorDialog.isShowing() && !mActivity.isFinishing()){
			mPlayErrorDialog.dismiss();
		}
		if(mDownloadPlayDialog != null && mDownloadPlayDialog.isShowing() && !mActivity.isFinishing()){
			mDownloadPlayDialog.dismiss();
		}
		isPreStp = false;
		// The session clock and start event run only when no pause duration is pending, which
		// startPlay and playForPlaySpeed ensure.
		if(mPauseTime == 0){
			mPlayStartTime = System.currentTimeMillis();
			Topic topic = mCurVideo.getTopic();
			Analytics.getInstance().event("stp", "wid:" + mCurVideo.wid, "type:" + getPlayType(), "tid:" + (topic == null ? "" : topic.cid), "refer:" + mPlayer.getRefer(), "dd:" + (FileHelper.downloadVideo(mCurVideo.wid) ? "1" : "0"), "h:" + (mVideoResolu.playUrl == null ? "" : CommonUtil.getUrlHost(mVideoResolu.playUrl.url)), "ft:" + mVideoResolu.resoluType, "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId, "ru:" + mPlayResoluView.getCurVideoResolu());
		}
		setPreNextVideo();
		mHandler.sendMessageDelayed(mHandler.obtainMessage(PLAY_WHAT_SHOW_LIKE, false), 10000);
	}

	@Override
	public void onCompletion(MediaPlayerWrapper mediaPlayerWrapper){
		mActivity.setSnapRecordPrepared(false);
		boolean stopRecord = mActivity.stopIfRecording();
		if(stopRecord){
			enableLoop = false;
			CommonUtil.showToast(mActivity.getString(R.string.record_play_end_tip));
		}
		if(enableLoop){
			replay();
		}else{
			isCompletion = true;
			// The session is stopped before the bar is filled and the other controls are hidden;
			// playNext(1) then asks the activity for the next video as an automatic advance.
			mPlayer.stopPlayVideo(false, false);
			// Marks the progress bar as full; progress is per mille of the duration.
			mVideoController.setProgress(1000);
			mVideoController.hideOtherView();
			if(!stopRecord){
				playNext(1);
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayerWrapper mediaPlayerWrapper, String info){
		mLoadRateView.setText(info);
	}

	/**
	 * Returns true on every path, so the player treats the error as handled. Online, a failed
	 * local file is retried as a stream on Wi-Fi or after asking on mobile, and a failed stream
	 * tries the next URL index; offline, the session ends with an error dialog.
	 */
	@Override
	public boolean onError(MediaPlayerWrapper mediaPlayerWrapper, int framework_err, int impl_err){
		Analytics.getInstance().event("pvf", "prestp:" + isPreStp, "type:" + getPlayType(), "what:" + framework_err, "extra:" + impl_err, "ft:" + mVideoResolu.resoluType, "index:" + mVideoResolu.index, "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId, "h:" + (mVideoResolu.playUrl == null ? "" : CommonUtil.getUrlHost(mVideoResolu.playUrl.url)));
		if(NetworkUtil.isConnected(mActivity)){
			if(FileHelper.downloadVideo(mCurVideo.wid)){
				if(NetworkUtil.isWifiAvailable()){
					downloadPlay();
				}else{
					showDownloadPlayDialog();
				}
			}else{
				downloadPlayNext();
			}
		}else{
			playEnd();
			mWqPlayer.stopPlayback();
			mHandler.removeMessages(PLAY_ERROR);
			Message msg = new Message();
			msg.what = PLAY_ERROR;
			msg.obj = R.string.VideoView_error_text_unknown;
			mHandler.sendMessage(msg);
		}
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayerWrapper mediaPlayerWrapper, int what, int extra){
		// While casting, any info event from the local player stops local playback.
		if(DlnaHelper.isShooting){
			stop(false);
		}else{
			switch(what){
			case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				isRender = true;
				mActivity.setSnapRecordPrepared(true);
				LogUtil.d("-------------------------rendering ");
				Analytics.getInstance().event("plirs", "wid:" + mCurVideo.wid, "seq:" + mCurVideo.sequenceId, "type:" + getPlayType(), "dd:" + (FileHelper.downloadVideo(mCurVideo.wid) ? 1 : 0));
				break;
			// Buffering start records the time and, unless a seek target is already pending, the
			// current position as the stall point. Recording stops because the frame source is
			// stalled.
			case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
				loadingTime = System.currentTimeMillis();
				showLoading(true);
				mLoadRateView.setText("");
				mActivity.stopIfRecording();
				mActivity.setSnapRecordPrepared(false);
				LogUtil.d("-------------------------start ");
				if(mSeekingPosition == 0){
					mSeekingPosition = mWqPlayer.getCurrentPosition();
				}
				// hasMessages prevents stacking a second slow-load tip when buffering restarts
				// within the 5 s window.
				if(!"normal".equals(mPlayResoluView.getCurVideoResolu()) && !mHandler.hasMessages(PLAY_WHAT_TIMEOUT)){
					mHandler.sendEmptyMessageDelayed(PLAY_WHAT_TIMEOUT, 5000);
				}
				break;
			case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
				// Restores the user's intent after buffering: a paused video stays paused.
				if(isPause()){
					mWqPlayer.pause();
				}else{
					mWqPlayer.start();
				}
				showLoading(false);
				mLoadRateView.setText("");
				mActivity.setSnapRecordPrepared(true);
				LogUtil.d("-------------------------end ");
				mHandler.removeMessages(PLAY_WHAT_TIMEOUT);
				// Reports the stall with its duration; the position is kept while paused so
				// resume() can seek back to it.
				if(mSeekingPosition > 0){
					Analytics.getInstance().event("pli", "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId, "point:" + mSeekingPosition, "wid:" + mCurVideo.wid, "tm:" + (System.currentTimeMillis() - loadingTime), "ft:" + mVideoResolu.resoluType, "what:" + what, "extra:" + extra, "type:" + getPlayType(), "h:" + (mVideoResolu.playUrl == null ? "" : CommonUtil.getUrlHost(mVideoResolu.playUrl.url)));
					if(!isPause()){
						mSeekingPosition = 0;
					}
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Does nothing while playing. message may be a String or a string resource id. Retry resets
	 * the URL index to 0 and restarts the session; the other button stops playback.
	 */
	public void showErrorDialog(Object message, boolean isVideo){
		if(mWqPlayer.isPlaying()){
			return;
		}
		if(mPlayErrorDialog != null){
			if(!mPlayErrorDialog.isShowing() && !mActivity.isFinishing()){
				mPlayErrorDialog.show();
			}
			return;
		}
		mPlayErrorDialog = new CommonDialog(mActivity);
		if(message instanceof String){
			mPlayErrorDialog.setMessage((String) message);
		}else if(message instanceof Integer){
			mPlayErrorDialog.setMessage(getResources().getString((Integer) message));
		}
		mPlayErrorDialog.setPositiveListener("再试试", v -> {
			mPlayErrorDialog.hidDialog();
			if(isVideo){
				Analytics.getInstance().event("pes", "wid:" + mCurVideo.wid, "type:" + getPlayType(), "seq:" + mCurVideo.sequenceId, "ctag:" + mCurVideo.ctag, "try:" + "1");
			}
			if(mVideoResolu != null){
				mVideoResolu.index = 0;
			}
			startPlay();
		});
		mPlayErrorDialog.setCancelListener("看别的", v -> {
			mPlayErrorDialog.hidDialog();
			if(isVideo){
				Analytics.getInstance().event("pes", "wid:" + mCurVideo.wid, "type:" + getPlayType(), "seq:" + mCurVideo.sequenceId, "ctag:" + mCurVideo.ctag, "try:" + "0");
			}
			mPlayer.stopPlayVideo(true, false);
		});
		if(!mActivity.isFinishing()){
			mPlayErrorDialog.showDialog();
		}
	}

	/**
	 * A dialog that cannot be cancelled, offering to stream online after a local file failed;
	 * streaming goes through downloadPlay and giving up stops playback.
	 */
	private void showDownloadPlayDialog(){
		if(mDownloadPlayDialog != null){
			if(!mDownloadPlayDialog.isShowing() && !mActivity.isFinishing()){
				mDownloadPlayDialog.show();
			}
			return;
		}
		mDownloadPlayDialog = new CommonDialog(mActivity);
		mDownloadPlayDialog.setCancelable(false);
		mDownloadPlayDialog.setCanceledOnTouchOutside(false);
		mDownloadPlayDialog.setTitle("播放本地视频失败");
		mDownloadPlayDialog.setMessage("是否播放在线视频?\n(播放将消耗流量,产生费用)");
		mDownloadPlayDialog.setPositiveListener("播放", v -> {
			mDownloadPlayDialog.hidDialog();
			Analytics.getInstance().event("btncli", "type:chplayer");
			downloadPlay();
		});
		mDownloadPlayDialog.setCancelListener("放弃", v -> {
			mDownloadPlayDialog.hidDialog();
			Analytics.getInstance().event("btncli", "type:giveup");
			mPlayer.stopPlayVideo(true, false);
		});
		if(!mActivity.isFinishing()){
			mDownloadPlayDialog.showDialog();
		}
	}

	@Override
	public void onClick(View v){
		// The screen button toggles the fill mode for sourceType 2 and toggles orientation for
		// everything else, logging each orientation change as a click.
		if(v == mScreenIb){
			if(mCurVideo.sourceType == 2){
				switchLiveVideoMode();
			}else if(mPlayMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, false);
				analyticsScreenSwitch(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, true);
			}else{
				switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
				analyticsScreenSwitch(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
			}
		}
		// Back steps down one level: out of live fill mode, or from landscape to portrait, and
		// only then stops playback.
		if(v == mBackIv){

			if(mCurVideo.sourceType == 2){
				if(isLiveVideoFullScreen()){
					switchLiveVideoMode();
				}else{
					if(mPlayer != null){
						mPlayer.stopPlayVideo(true, true);
					}
				}
			}else{
				if(getPlayMode() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
				}else{
					if(mPlayer != null){
						mPlayer.stopPlayVideo(true, true);
					}
				}
			}

		}else if(v == mVideoLockTv){
			lockScreen();
			Analytics.getInstance().event("btncli", "type:screenlock");
		}else if(v == mTimeoutTipTv){
			switchPlayResolu();
		}
	}

	/**
	 * Toggles sourceType 2 videos between the portrait box and a box filling the parent. Leaving
	 * fill mode on a 1080 px screen gives a 607 px box, and with videoSize "1920*1080" the video
	 * is 607 / 0.5625 = 1079 px wide.
	 */
	public void switchLiveVideoMode(){
		if(isLiveVideoFullScreen){
			mScreenIb.setImageLevel(0);
			mPlayerLayout.getLayoutParams().height =(int)(mAspectRatio * ScreenUtil.getScreenWidth(mActivity));
			mWqPlayer.setVideoSize((int) (mPlayerLayout.getLayoutParams().height / getCurAspectRatio()), mPlayerLayout.getLayoutParams().height, mPlayMode);
			//背景图宽高适配
			mWqPlayer.setBackgroundSize(ScreenUtil.getScreenWidth(mActivity),(int)(mAspectRatio * ScreenUtil.getScreenWidth(mActivity)));

			if(mPlayer != null && mPlayer.getPlayController() != null){
				mPlayer.getPlayController().getLayoutParams().width = ScreenUtil.getScreenWidth(mActivity);
				mPlayer.getPlayController().getLayoutParams().height = mPlayerLayout.getLayoutParams().height;
			}
		}else{
			if(mPlayer != null){
				mPlayer.changePlayMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			mScreenIb.setImageLevel(1);
			mPlayerLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			mWqPlayer.setVideoSize(ScreenUtil.getScreenWidth(mActivity), mPlayerLayout.getLayoutParams().height, mPlayMode);
			//背景图宽高适配
			mWqPlayer.setBackgroundSize(ScreenUtil.getScreenWidth(mActivity),mPlayerLayout.getLayoutParams().height);
			if(mPlayer != null && mPlayer.getPlayController() != null){
				mPlayer.getPlayController().getLayoutParams().width = ScreenUtil.getScreenWidth(mActivity);
				mPlayer.getPlayController().getLayoutParams().height = mPlayerLayout.getLayoutParams().height;
			}
			// Entering fill mode also hides the activity's ad and stops its ad playback.
			mActivity.hideAdView();
			mActivity.adPlayStop();
		}
		mWqPlayer.toggleMediaControlsVisiblity();
		isLiveVideoFullScreen = !isLiveVideoFullScreen;
	}

	public void analyticsScreenSwitch(int mode, boolean isClick){
		if(mCurVideo != null){
			Analytics.getInstance().event("pss", "click:" + isClick, "type:" + getPlayType(), "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag, "mode:" + mode);
		}
	}

	/**
	 * Also sets mSeekingPosition, which the buffering and resume logic use as the seek point.
	 */
	public void analyticsSeekPosition(long msec){
		mSeekingPosition = msec;
		if(mCurVideo != null){
			Analytics.getInstance().event("pseek", "wid:" + mCurVideo.wid, "type:" + getPlayType(), "seq:" + mCurVideo.sequenceId, "ctag:" + mCurVideo.ctag, "point:" + mSeekingPosition);
		}
	}

	/**
	 * Only videos with the loop flag can toggle; initTipLayer pushes the new state to the
	 * controller.
	 */
	public void switchPlayLoopAction(){
		if(mCurVideo == null || !mCurVideo.loop){
			return;
		}
		enableLoop = !enableLoop;
		initTipLayer();
		Analytics.getInstance().event("pal", "wid:" + mCurVideo.wid, "type:" + getPlayType(), "ctag:" + mCurVideo.ctag);
	}

	/**
	 * For non-normal resolutions, a tap on the tip opens the resolution panel and hides the tip.
	 */
	private void switchPlayResolu(){
		if(!"normal".equals(mPlayResoluView.getCurVideoResolu())){
			showVideoResoluView();
			mHandler.sendEmptyMessage(PLAY_WHAT_HIDE_TIMEOUT);
		}
	}

	public float getPlaySpeed(){
		return mPlaySpeed;
	}

	/**
	 * A speed change restarts playback at the same point: the position is saved, the session
	 * stopped, and the player and controller rebuilt. An equal speed or no video does nothing.
	 */
	public void switchPlaySpeed(float playSpeed){
		if(mCurVideo == null){
			return;
		}
		if(mPlaySpeed != playSpeed){
			isSwitchPlaySpeed = true;
			mPlaySpeed = playSpeed;
			// Read before the stop below, which would otherwise end the session first.
			mSeekWhenPrepared = mWqPlayer.getCurrentPosition();
			mPlayer.stopPlayVideo(false, false);
			playForPlaySpeed();
			isSwitchPlaySpeed = false;
			Analytics.getInstance().event("pas", "wid:" + mCurVideo.wid, "type:" + getPlayType(), "ctag:" + mCurVideo.ctag);
		}
	}

	/**
	 * Works like startPlay but rebuilds the player view and controller, and goes straight to
	 * playback without pre-roll.
	 */
	private void playForPlaySpeed(){
		// The mode is captured before the rebuild. switchPlayMode then reapplies the landscape
		// layout to the new controller, even though the mode itself has not changed.
		int tempPlayMode = mPlayMode;
		mPauseTime = 0;
		showLoading(true);
		mWqPlayer.stopPlayback();
		mVideoController.setAlongShow(false);
		if(mWqPlayer.getParent() != null){
			((ViewGroup) mWqPlayer.getParent()).removeView(mWqPlayer);
		}
		initView(this);
		initMediaController(this);
		if(tempPlayMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, true);
		}
		hidePlayListView();
		initTipLayer();
		recordHistory();
		changeVerticalAspectRatio();
		isCompletion = false;
		isPreStp = true;
		mVideoActionBar.setVideo(mCurVideo, this);
		insertAdPlay();
	}

	/**
	 * While casting, it only keeps the screen on. Otherwise a running pre-roll countdown or a
	 * visible pause ad takes precedence and returns early, so isPause stays true in those cases.
	 */
	public void resume(){
		if(DlnaHelper.isShooting){
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			if(mPlayPreView != null){
				mPlayPreView.resume();
			}
			// 广告播放情况
			if(mPreviewAd != null && mPreviewAd.isAdShow()){
				mPreviewAd.startAdCountDown();
				return;
			}

			// Clearing the flag first makes lockScreen lock again, which restores the lock button
			// and the landscape sensor orientation.
			if(isLocked){
				isLocked = false;
				lockScreen();
			}

			if(mPauseViewAd != null && mPauseViewAd.isAdShow()){
				return;
			}

			// Resumes only when the screen is on, seeking back to the saved point, and turns the
			// pause timestamp into the paused duration for playEnd.
			if(mScreenReceiver != null && mScreenReceiver.screenOn && !mWqPlayer.isPlaying()){
				if(!mWqPlayer.isPlaying()){
					mPauseTime = System.currentTimeMillis() - mPauseTime;
					seekToPos(mSeekingPosition);
					mWqPlayer.start();
					mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}else if(isPause){
					seekToPos(mSeekingPosition);
					mWqPlayer.start();
					mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
		isPause = false;
	}

	/**
	 * While casting, only the screen-on flag and isPause change. Otherwise the position is saved
	 * both as the seek point for resume and as the history stop point.
	 */
	public void pause(){

		if(!DlnaHelper.isShooting){
			if(mPlayPreView != null){
				mPlayPreView.pause();
			}
			// 广告播放情况
			if(mPreviewAd != null && mPreviewAd.isAdShow()){
				mPreviewAd.stopAdCountDown();
				return;
			}

			mPauseTime = System.currentTimeMillis();
			mSeekingPosition = mStopDuration = mWqPlayer.getCurrentPosition();
			mWqPlayer.pause();
		}
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		isPause = true;
	}

	/**
	 * Parses videoSize "W*H" into H/W and clamps it to [0.5625, 1.77]: "1280*720" gives 0.5625 and
	 * "720*1280" gives 1.777, clamped to 1.77. Without a size string it falls back to
	 * mAspectRatio.
	 */
	private float getCurAspectRatio(){
		float aspectRatio = 0.0f;
		if(mCurVideo != null && !TextUtils.isEmpty(mCurVideo.videoSize)){
			String[] wh = mCurVideo.videoSize.split("\\*");
			if(wh.length > 1){
				aspectRatio = Float.parseFloat(wh[1]) / Float.parseFloat(wh[0]);
				if(aspectRatio > 1.77F){
					aspectRatio = 1.77F;
				}else if(aspectRatio < 0.5625F){
					aspectRatio = 0.5625F;
				}
			}
		}else{
			aspectRatio = mAspectRatio;
		}
		return aspectRatio;
	}

	/**
	 * Sizes the container, the video, the background, the controller and any playing pre-roll for
	 * the current mode. Portrait uses the 9/16 box; landscape sets the box height from
	 * ScreenUtil.getScreenWidth and also hides the activity's ad.
	 */
	private void changeVerticalAspectRatio(){
		if(mPlayMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			mPlayerLayout.getLayoutParams().height = (int)(mAspectRatio * ScreenUtil.getScreenWidth(mActivity));
			mWqPlayer.setVideoSize((int) (mPlayerLayout.getLayoutParams().height / getCurAspectRatio()), mPlayerLayout.getLayoutParams().height, mPlayMode);
			//背景图宽高适配
			mWqPlayer.setBackgroundSize(ScreenUtil.getScreenWidth(mActivity),(int)(mAspectRatio * ScreenUtil.getScreenWidth(mActivity)));
			if(mPlayer != null && mPlayer.getPlayController() != null){
				mPlayer.getPlayController().getLayoutParams().width = ScreenUtil.getScreenWidth(mActivity);
				mPlayer.getPlayController().getLayoutParams().height = mPlayerLayout.getLayoutParams().height;
			}
			if(mPlayPreView != null && mPlayPreView.isPlaying()){
				mPlayPreView.setVideoSize(ScreenUtil.getScreenWidth(mActivity),(int)(mAspectRatio * ScreenUtil.getScreenWidth(mActivity)));
			}
		}else if(mPlayMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			mPlayerLayout.getLayoutParams().height = ScreenUtil.getScreenWidth(mActivity);
			mWqPlayer.setVideoSize((int) (ScreenUtil.getScreenWidth(mActivity) / getCurAspectRatio()), mPlayerLayout.getLayoutParams().height, mPlayMode);
			//背景图宽高适配
			mWqPlayer.setBackgroundSize(ViewGroup.LayoutParams.MATCH_PARENT,ScreenUtil.getScreenWidth(mActivity));
			if(mPlayer != null && mPlayer.getPlayController() != null){
				mPlayer.getPlayController().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				mPlayer.getPlayController().getLayoutParams().height = ScreenUtil.getScreenWidth(mActivity);
			}
			mActivity.hideAdView();
			if(mPlayPreView != null && mPlayPreView.isPlaying()){
				mPlayPreView.setVideoSize(ViewGroup.LayoutParams.MATCH_PARENT,ScreenUtil.getScreenWidth(mActivity));
			}
		}
	}

	/**
	 * The controller and Player are told only on a real mode change. Layout, the orientation
	 * request and the overlay updates run on every call, which playForPlaySpeed relies on.
	 */
	public void switchPlayMode(int playMode, boolean isAuto){
		if(playMode != mPlayMode){
			if(mVideoController != null){
				mVideoController.switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == playMode);
			}
			mPlayMode = playMode;
			if(mPlayer != null){
				mPlayer.changePlayMode(playMode);
			}
		}
		mVideoActionBar.resetVideo();
		mActivity.setRequestedOrientation(playMode);
		changeVerticalAspectRatio();
		if(playMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			//小窗口播放时暂停展示贴片 暂停隐藏
			hidePauseAd();
			mScreenIb.setVisibility(View.VISIBLE);
			mScreenIb.setImageLevel(0);
			if(mVideoController != null){
				mVideoController.hide();
			}
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if(mWqPlayer != null){
				mWqPlayer.hidePreNextVideo();
			}
			hidePlayListView();
		}else if(playMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			mScreenIb.setVisibility(View.GONE);
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if(isCompletion && mVideoController != null){
				mVideoController.show();
			}
			setPreNextVideo();
		}
		if(mPlaySpeedView != null && mPlaySpeedView.getParent() != null){
			mPlaySpeedView.switchPlayMode();
		}
		// After an automatic switch, rotation goes back to the sensor.
		if(isAuto){
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	//设置前后视频
	public void setPreNextVideo(){
		if(mPlayMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			Video preVideo = null;
			VideoContext nextVideoContext = null;
			if(mActivity != null){
				if(mActivity.mNextController != null){
					nextVideoContext = mActivity.mNextController.getNextVideo();
				}
				preVideo = mActivity.getPreVideo();
			}
			if(mWqPlayer != null){
				mWqPlayer.setPreNextVideo(preVideo, nextVideoContext == null ? null : nextVideoContext.video);
			}
		}
	}

	/**
	 * Ignored while locked. When auto-rotate is on and the request is not yet the sensor, it only
	 * schedules the hand-off; otherwise the orientation is judged from the display size.
	 */
	@Override public void onConfigurationChanged(Configuration newConfig){
		if(isLocked){
			return;
		}
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// 未处于重力感应方向并且允许自动旋转时,5秒后切换到根据重力感应旋转
		if(mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR && PrefsUtil.getProfileBooleanPrefs(userInfo, "flag_pre_auto_rotate", true)){
			mHandler.sendEmptyMessageDelayed(SCREEN_TO_SENSOR, 5000);
		}else{
			// 判断当前屏幕方向
			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
			if(dm.widthPixels > dm.heightPixels){// 切换到横屏
				switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, PrefsUtil.getProfileBooleanPrefs(userInfo, "flag_pre_auto_rotate", true));
				analyticsScreenSwitch(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, false);
			}else{
				switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, PrefsUtil.getProfileBooleanPrefs(userInfo, "flag_pre_auto_rotate", true));
				analyticsScreenSwitch(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
			}
			super.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Updates only an existing row, which recordHistory created. For downloaded videos it keeps
	 * the largest watched seconds, so a stop at 95 500 ms stores 95. Completion stores -1, which
	 * insertPlay's greater-than-1000 check treats as starting over; a zero stop position leaves
	 * the saved value.
	 */
	public void handleHistory(){
		HisVideo hv = DaoManager.getDao(HisVideoDao.class).load(mCurVideo.wid);
		if(hv != null){
			if(FileHelper.downloadVideo(mCurVideo.wid)){
				if(mStopDuration / 1000 > hv.maxWatchDuration){
					hv.maxWatchDuration = mStopDuration / 1000;
				}
			}
			if(isComplition()){
				hv.msec = -1L;
			}else if(mStopDuration != 0){
				hv.msec = mStopDuration;
			}
			hv.vdTags = mCurVideo.vdTags;
			hv.setUpdateTime(System.currentTimeMillis());
			new HistoryKeeper().saveVideoHistory(hv);
		}
	}

	/**
	 * A new receiver is created on each attach and registered with the activity.
	 */
	private void registerReceivers(){

		mScreenReceiver = new ScreenReceiver();
		mActivity.registerReceiver(mScreenReceiver, SCREEN_FILTER);

		mNetworkChangeReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mActivity.registerReceiver(mNetworkChangeReceiver, filter);
	}

	private void unRegisterReceivers(){
		if(mScreenReceiver != null){
			mActivity.unregisterReceiver(mScreenReceiver);
		}
		if(mNetworkChangeReceiver != null){
			mActivity.unregisterReceiver(mNetworkChangeReceiver);
		}
	}

	/**
	 * The view handles its own buttons and receives every player callback it implements.
	 */
	private void registListener(){
		mBackIv.setOnClickListener(this);
		mScreenIb.setOnClickListener(this);
		mVideoLockTv.setOnClickListener(this);
		mTimeoutTipTv.setOnClickListener(this);
		mWqPlayer.registerOnInfoListener(this);
		mWqPlayer.registerOnBufferingUpdateListener(this);
		mWqPlayer.registerOnPreparedListener(this);
		mWqPlayer.registerOnCompletionListener(this);
		mWqPlayer.registerOnErrorListener(this);

	}

	/**
	 * Toggles the lock. Locking hides the controls, shows the button for 3 s and asks for
	 * landscape sensor rotation; unlocking shows the controls and returns to the sensor.
	 */
	private void lockScreen(){
		mHandler.removeMessages(PLAY_HIDE_LOCK);
		if(!isLocked){
			isLocked = true;
			mVideoLockTv.setImageResource(R.drawable.btn_player_locked);
			mVideoController.hide();
			mVideoLockTv.setVisibility(View.VISIBLE);
			// Cancels a pending sensor hand-off so it cannot undo the lock's orientation.
			mHandler.removeMessages(SCREEN_TO_SENSOR);
			mHandler.sendEmptyMessageDelayed(PLAY_HIDE_LOCK, 3000);
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			isLocked = false;
			mVideoLockTv.setImageResource(R.drawable.btn_player_unlock);
			mVideoController.show();
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// Without auto-rotate, the activity is pinned to the current mode, overriding both
		// requests above.
		if(!PrefsUtil.getProfileBooleanPrefs(userInfo, "flag_pre_auto_rotate", true)){
			mActivity.setRequestedOrientation(mPlayMode);
		}
	}

	/**
	 * Builds the panel once, then swaps it in as the only child of the custom container.
	 */
	public void showPlayListView(){
		if(mPlayListView == null){
			mPlayListView = new PlayListFullScreenView(getContext());
			mPlayListView.setPlayView(this);
		}
		hidePlayListView();
		if(mCustomViewContainer.getChildCount() > 0){
			mCustomViewContainer.removeAllViews();
		}
		mCustomViewContainer.addView(mPlayListView);
		mPlayListView.showFullScreenPlayLists();
	}

	public void hidePlayListView(){
		if(mPlayListView != null && mPlayListView.getParent() != null){
			((ViewGroup) mPlayListView.getParent()).removeView(mPlayListView);
		}
	}

	public void showPlaySpeedView(){
		if(mPlaySpeedView == null){
			mPlaySpeedView = new PlaySpeedView(getContext());
			mPlaySpeedView.setPlayView(this);
		}
		hidePlaySpeedView();
		if(mCustomViewContainer.getChildCount() > 0){
			mCustomViewContainer.removeAllViews();
		}
		mCustomViewContainer.addView(mPlaySpeedView);
		mPlaySpeedView.showPlaySpeedView();
	}

	public void hidePlaySpeedView(){
		if(mPlaySpeedView != null && mPlaySpeedView.getParent() != null){
			((ViewGroup) mPlaySpeedView.getParent()).removeView(mPlaySpeedView);
		}
	}

	public void showVideoResoluView(){
		if(mPlayResoluView == null){
			mPlayResoluView = new PlayResolutionView(getContext());
			mPlayResoluView.setPlayView(this);
		}
		hideVideoResoluView();
		if(mCustomViewContainer.getChildCount() > 0){
			mCustomViewContainer.removeAllViews();
		}
		mCustomViewContainer.addView(mPlayResoluView);
		mPlayResoluView.showPlayResolutionView();
	}

	public void hideVideoResoluView(){
		if(mPlayResoluView != null && mPlayResoluView.getParent() != null){
			((ViewGroup) mPlayResoluView.getParent()).removeView(mPlayResoluView);
		}
	}

	/**
	 * Acts only while the screen is on and an online video is playing. Losing the network stops
	 * recording, and moving to mobile data pauses and asks whether to continue.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver{

		private NetworkChangeReceiver(){
		}

		@Override
		public void onReceive(Context context, Intent intent){
			if(mScreenReceiver.screenOn && mWqPlayer.isPlaying()){
				if(!FileHelper.downloadVideo(mCurVideo.wid)){
					if(mActivity.isVideoRecording() && !NetworkUtil.isConnected(context)){
						Toast.makeText(mActivity, R.string.no_net_error, Toast.LENGTH_LONG).show();
						mActivity.stopIfRecording();
					}
					if(NetworkUtil.isMobileAvailable()){
						// Pause time and position are saved so the continue button can seek back
						// and count the paused span.
						mPauseTime = System.currentTimeMillis();
						mStopDuration = mWqPlayer.getCurrentPosition();
						mWqPlayer.pause();
						if(mNetworkChangeDialog != null){
							if(!mNetworkChangeDialog.isShowing() && !mActivity.isFinishing()){
								mNetworkChangeDialog.show();
							}
							return;
						}
						mNetworkChangeDialog = new CommonDialog(mActivity);
						mNetworkChangeDialog.setMessage(mActivity.getString(R.string.mobile_net_tip));
						mNetworkChangeDialog.setCancelable(true);
						mNetworkChangeDialog.setPositiveListener("继续播放", v -> {
							mNetworkChangeDialog.hidDialog();
							mPauseTime = System.currentTimeMillis() - mPauseTime;
							seekToPos(mStopDuration);
							mWqPlayer.start();
						});
						mNetworkChangeDialog.setCancelListener("停止播放", v -> {
							mNetworkChangeDialog.hidDialog();
							mPlayer.stopPlayVideo(true, false);
						});
						if(!mActivity.isFinishing()){
							mNetworkChangeDialog.showDialog();
						}
					}
				}
			}
		}
	}

	/**
	 * screenOn is read by resume and the network receiver. Screen-off pauses playback and returns
	 * to portrait.
	 */
	private class ScreenReceiver extends BroadcastReceiver{

		private boolean screenOn = true;

		@Override
		public void onReceive(Context context, Intent intent){
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				screenOn = false;
				mWqPlayer.pause();
				switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
			}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
				screenOn = true;
			}
		}
	};

	/**
	 * Before the first frame, or whenever playing, the pause flag is cleared and the pause ad
	 * hidden. A pause after rendering marks isPlayed unless the pause ad is missing or already
	 * visible.
	 */
	@Override public void onStateChanged(boolean isPlaying){
		mActivity.onStateChanged(isPlaying);
		if(!isRender || isPlaying){
			isPause = false;
			hidePauseAd();
		}else{
			if(mPauseViewAd == null || mPauseViewAd.getVisibility() == View.VISIBLE){
				return;
			}
			isPlayed = true;
		}
	}

	/**
	 * Leaves casting and resumes locally; progress comes in seconds, so 30 becomes a 30 000 ms
	 * start.
	 */
	@Override public void exitDlna(int progress){
		DlnaHelper.getInstance().stop();
		if(mDlnaController != null){
			mDlnaController = null;
		}
		if(mDlnaContainer != null && mDlnaContainer.getChildCount() > 0){
			mDlnaContainer.removeAllViews();
		}
		seekWhenPrepared(progress * 1000);
		startPlay();
	}

	@Override public void pauseDlnaPlay(){
		DlnaHelper.getInstance().pause();
	}

	@Override public void resumeDlnaPlay(){
		DlnaHelper.getInstance().play();
	}

	@Override public void retryDlna(boolean isFailDlna){
		if(isFailDlna){
			DlnaHelper.getInstance().connect();
		}
	}

	/**
	 * Once a cast device connects, local playback stops.
	 */
	@Override public void connectSuc(){
		stop(false);
	}

	@Override public void changeDlnaDevice(){
		DlnaHelper.getInstance().showDevices(mActivity, getCurrentVideoUrl(), new PlayViewDlnaDeviceListener(this));
	}

	/**
	 * Quitting the cast view exits casting the same way at the given progress.
	 */
	@Override public void quitPlayView(int progress){
		exitDlna(progress);
	}

	/**
	 * A request from the cast controller is passed on as playNext(0), a manual advance.
	 */
	@Override public void playNext(){
		playNext(0);
	}

	/**
	 * Replaces any earlier cast controller with a new one bound to this view and the current
	 * video, then closes the device picker.
	 */
	public void showDlnaController(){
		if(mDlnaContainer != null){
			mDlnaContainer.removeAllViews();
			if(mDlnaController != null){
				mDlnaController = null;
			}
			mDlnaController = new DlnaController(mActivity);
			mDlnaController.setDlnaPlayListener(this);
			mDlnaController.setVideo(mCurVideo, mVideoResolu, mPlayResoluView.getCurVideoResolu(), true);
			mDlnaContainer.addView(mDlnaController);
			DlnaHelper.getInstance().missDevicePopView();
		}
	}

}
