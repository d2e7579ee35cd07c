/*
 * Shows the screen that casts a video to a DLNA device: device name, title, elapsed time and
 * duration, a seek bar and a status line. setVideo stores the video and its resolved play URL,
 * then refreshes the labels through setData. It can also register this view with the DlnaHelper
 * singleton and start the connection. DlnaHelper then calls back connect, play and progress
 * events, which update the labels and seek bar. Button taps and the end of playback are forwarded
 * to a host-supplied DlnaPlayListener.
 */
package com.belvilor.android.vertical_streetdance.player.mc;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.dlna.helper.DlnaHelper;

import java.util.Locale;

/**
 * Title: DlnaController
 */
public class DlnaController extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DlnaHelper.DlnaControlListener {
	private SeekBar mSeekBar;
	private TextView mPlayErrorTipTv;
	/**
	 * Status codes accepted by updateConnectStatus; each one selects a string resource for the
	 * status line.
	 */
	public static final int DLNA_CONNECTING = 1;
	public static final int DLNA_CONNECT_SUCCESS = 2;
	public static final int DLNA_CONNECT_FAIL = 3;
	public static final int DLNA_SHOOTING = 4;

	/**
	 * Makes playNext fire only once each time progress reaches the duration; it is cleared by any
	 * report where progress differs from duration.
	 */
	private boolean isSeekingNextVideo;

	private VideoResolu mVideoResolu;

	private DlnaPlayListener mDlnaPlayListener;
	/**
	 * Set by setVideo and reset to "normal" when retry is tapped.
	 */
	private String mVideoDefinition = "normal";

	/**
	 * isSeeking stops progress reports from moving the bar while the user drags it. isPause is
	 * flipped on each updatePlayStatus call.
	 */
	private boolean isSeeking, isPause;
	private ImageButton mPause,mBackBtn;

	private TextView mTvStatus;
	private TextView mExitDlnaTv;// 退出投射界面
	private TextView mChangeDlnaTv;// 切换影院
	private TextView mRetryShootTv;// 重新投放视频
	private TextView mDlnaDeviceNameTv;// 影院名称
	private TextView mVideoName;// 视频标题
	private TextView mVideoProTv,mVideoDuration;// 视频进度
	private ImageView mDlnaConnectingImg;

	/**
	 * Last progress value taken from getProgress; it is passed to the host on exit and quit.
	 */
	private int mProgress;
	private int mCurStatus;

	private Video mVideo;
	/**
	 * All three constructors do the same inflation, view lookup and listener wiring. mVideo is
	 * still null here, so setData only fills the device name.
	 */
	public DlnaController(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_dlna_controller, this);
		 mBackBtn = (ImageButton) findViewById(R.id.imgbtn_back);
		mPause = (ImageButton) findViewById(R.id.imgbtn_pause);
		mTvStatus = (TextView) findViewById(R.id.tv_shoot_error);
		mExitDlnaTv = (TextView) findViewById(R.id.tv_quit_dlna);
		mChangeDlnaTv = (TextView) findViewById(R.id.tv_change_dlna_device);
		// Same view id as mTvStatus, so the literal texts set in the callbacks and the resource
		// texts set by updateConnectStatus overwrite each other in one TextView.
		mPlayErrorTipTv=(TextView)findViewById(R.id.tv_shoot_error);
		mRetryShootTv = (TextView) findViewById(R.id.tv_retry_shoot);
		mDlnaDeviceNameTv = (TextView) findViewById(R.id.tv_dlna_name);
		mVideoName = (TextView) findViewById(R.id.tv_video_name);
		mVideoProTv = (TextView) findViewById(R.id.tv_video_progress);
		mVideoDuration = (TextView) findViewById(R.id.tv_video_duration);
		mSeekBar = (SeekBar) findViewById(R.id.dlna_seek_bar);
		setData();

		mChangeDlnaTv.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mPause.setOnClickListener(this);
		mRetryShootTv.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mExitDlnaTv.setOnClickListener(this);
	}
	
	public DlnaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_dlna_controller, this);
		mBackBtn = (ImageButton) findViewById(R.id.imgbtn_back);
		mPause = (ImageButton) findViewById(R.id.imgbtn_pause);
		mTvStatus = (TextView) findViewById(R.id.tv_shoot_error);
		mExitDlnaTv = (TextView) findViewById(R.id.tv_quit_dlna);
		mChangeDlnaTv = (TextView) findViewById(R.id.tv_change_dlna_device);
		mPlayErrorTipTv=(TextView)findViewById(R.id.tv_shoot_error);
		mRetryShootTv = (TextView) findViewById(R.id.tv_retry_shoot);
		mDlnaDeviceNameTv = (TextView) findViewById(R.id.tv_dlna_name);
		mVideoName = (TextView) findViewById(R.id.tv_video_name);
		mVideoProTv = (TextView) findViewById(R.id.tv_video_progress);
		mVideoDuration = (TextView) findViewById(R.id.tv_video_duration);
		mSeekBar = (SeekBar) findViewById(R.id.dlna_seek_bar);
		setData();

		mChangeDlnaTv.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mPause.setOnClickListener(this);
		mRetryShootTv.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mExitDlnaTv.setOnClickListener(this);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DlnaController(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		inflate(getContext(), R.layout.include_dlna_controller, this);
		mBackBtn = (ImageButton) findViewById(R.id.imgbtn_back);
		mPause = (ImageButton) findViewById(R.id.imgbtn_pause);
		mTvStatus = (TextView) findViewById(R.id.tv_shoot_error);
		mExitDlnaTv = (TextView) findViewById(R.id.tv_quit_dlna);
		mChangeDlnaTv = (TextView) findViewById(R.id.tv_change_dlna_device);
		mPlayErrorTipTv=(TextView)findViewById(R.id.tv_shoot_error);
		mRetryShootTv = (TextView) findViewById(R.id.tv_retry_shoot);
		mDlnaDeviceNameTv = (TextView) findViewById(R.id.tv_dlna_name);
		mVideoName = (TextView) findViewById(R.id.tv_video_name);
		mVideoProTv = (TextView) findViewById(R.id.tv_video_progress);
		mVideoDuration = (TextView) findViewById(R.id.tv_video_duration);
		mSeekBar = (SeekBar) findViewById(R.id.dlna_seek_bar);
		setData();

		mChangeDlnaTv.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mPause.setOnClickListener(this);
		mRetryShootTv.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mExitDlnaTv.setOnClickListener(this);
	}

	/**
	 * 设置初始数据
	 */
	public void setData() {
		// The device name shown is the toString of DlnaHelper's current target device.
		if (DlnaHelper.getInstance().mTargetDeviceItem != null) {
			mDlnaDeviceNameTv.setText(DlnaHelper.getInstance().mTargetDeviceItem.toString());
		}

		if(mVideo != null){
			mVideoName.setText(mVideo.title);
			// Duration is taken as seconds; 3600 or more gets an hour-width zero placeholder.
			if(mVideo.duration >= 3600){
				mVideoProTv.setText("00 : 00 : 00");
			}else{
				mVideoProTv.setText("00 : 00");
			}
			// The duration is truncated to whole seconds by the int cast.
			mVideoDuration.setText(generateTime((int) mVideo.duration));
			updateConnectStatus(DLNA_CONNECTING);
		}
	}

	/**
	 * 从外部传入投放所需参数
	 * 
	 * @param video
	 * @param videoResolu
	 * @param videoFormat
	 * @param needConnect
	 */
	public void setVideo(Video video, VideoResolu videoResolu, String videoFormat, boolean needConnect) {
		// Fields are assigned before setData so the labels show the new video, and the connection
		// starts only after that.
		mVideoDefinition = videoFormat;
		mVideoResolu = videoResolu;
		mVideo = video;
		setData();
		if (needConnect) {
			startConnectDevice();
		}
	}

	/**
	 * 连接设备
	 */
	private void startConnectDevice() {
		// This view is registered before connecting so that its callbacks, including failure,
		// reach it.
		DlnaHelper.getInstance().setDlnaControlListener(this);
		// Fails at once when the resolution, its playUrl or the URL string is missing.
		if (mVideoResolu == null || mVideoResolu.playUrl == null || !StringUtil.isNotNull(mVideoResolu.playUrl.url)) {
			connectFail();
		} else {
			// DlnaHelper reads the URL to cast from this shared field when connect runs.
			DlnaHelper.getInstance().mPlayUrl = mVideoResolu.playUrl.url;
			DlnaHelper.getInstance().connect();
		}
	}

	public void setDlnaPlayListener(DlnaPlayListener dlnaPlayListener) {
		this.mDlnaPlayListener = dlnaPlayListener;
	}

	public void swithPlayMode(int screenState, boolean isFullscreen) {
	}

	/**
	 * Implemented by the host screen, which performs the actual exit, retry, device switch, pause
	 * or resume and next-video actions.
	 */
	public interface DlnaPlayListener {
		public void exitDlna(int progress);

		public void retryDlna(boolean isConnectFail);

		public void quitPlayView(int progress);

		public void changeDlnaDevice();

		public void pauseDlnaPlay();

		public void resumeDlnaPlay();

		public void connectSuc();

		public void playNext();
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn || v== mVideoName) {
			if(mDlnaPlayListener != null){
				mDlnaPlayListener.quitPlayView(mProgress);
			}
		} else if (v == mPause) {
			updatePlayStatus();
		} else if (v == mRetryShootTv) {
			mVideoDefinition = "normal";
			if(mDlnaPlayListener != null){
				// true only when the status text is exactly "连接失败", the text set by connectFail;
				// the play-failure callbacks set "播放失败", which gives false.
				mDlnaPlayListener.retryDlna(mTvStatus.getText().toString().equals("连接失败") ? true
						: false);
			}
			// Hidden until the next failure callback shows it again.
			mRetryShootTv.setVisibility(GONE);
		} else if (v == mChangeDlnaTv) {
			if(mDlnaPlayListener != null){
				mDlnaPlayListener.changeDlnaDevice();
			}
		} else if (v == mExitDlnaTv) {
			if(mDlnaPlayListener != null){
				mDlnaPlayListener.exitDlna(mProgress);
			}
		}
	}
	
	/**
	 * The icon and the listener call are both chosen from isPause before it is flipped at the end.
	 * Starting from false, this sets the pause drawable, calls pauseDlnaPlay, and leaves isPause
	 * true.
	 */
	public void updatePlayStatus(){
		if(isPause){
			mPause.setImageResource(R.drawable.miniplayer_bottom_play);
		}else{
			mPause.setImageResource(R.drawable.miniplayer_bottom_pause);
		}
		if(mDlnaPlayListener != null){
			if(isPause){
				mDlnaPlayListener.resumeDlnaPlay();
			}else{
				mDlnaPlayListener.pauseDlnaPlay();
			}
		}
		isPause = !isPause;
	}

	public void updateConnectStatus(int dlnaStatus) {
		mCurStatus = dlnaStatus;
		// Any other value is stored in mCurStatus but leaves the text unchanged.
		switch (mCurStatus) {
			case DLNA_CONNECTING:
				mPlayErrorTipTv.setText(R.string.dlna_connecting);
				break;
			case DLNA_CONNECT_SUCCESS:
				mPlayErrorTipTv.setText(R.string.dlna_connect_success);
				break;
			case DLNA_CONNECT_FAIL:
				mPlayErrorTipTv.setText(R.string.dlna_play_error);
				break;
			case DLNA_SHOOTING:
				mPlayErrorTipTv.setText(R.string.dlna_shooting);
				break;

		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isSeeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The bar's max is set to the reported duration, so the released position is in the same
		// units that getProgress reports.
		DlnaHelper.getInstance().seekBarPosition(seekBar.getProgress());
		isSeeking = false;
	}

	@Override
	public void connectFail() {
		mTvStatus.setText("连接失败");
		mRetryShootTv.setVisibility(VISIBLE);
	}

	@Override
	public void connectSuc() {
		// The literal text is soon replaced by the DLNA_CONNECT_SUCCESS resource string, because
		// both fields refer to the same view.
		mTvStatus.setText("连接成功");
		if(mDlnaPlayListener != null){
			mDlnaPlayListener.connectSuc();
		}
		updateConnectStatus(DLNA_CONNECT_SUCCESS);
	}

	@Override
	public void playSuc() {
	}

	@Override
	public void playFail() {
		mTvStatus.setText("播放失败");
		mRetryShootTv.setVisibility(VISIBLE);
	}

	@Override
	public void setUrlFail() {
		mTvStatus.setText("播放失败");
		mRetryShootTv.setVisibility(VISIBLE);
	}

	@Override
	public void setUrlSuc() {
	}

	@Override
	public void getProgress(int duration, int progress) {
		LogUtil.d("播放进度 = 时间进度" + progress + "   总时长 = " + duration);
		// UI updates are skipped while dragging, but the end-of-video check below still runs.
		if (!isSeeking) {
			mProgress = progress;
			mSeekBar.setMax(duration);
			mVideoProTv.setText(generateTime(progress));
			mVideoDuration.setText(generateTime(duration));
			mSeekBar.setProgress(progress);
		}

		if (progress != duration) {
			isSeekingNextVideo = false;
		}
		// 播放完成，自动播放下一集
		if (duration != 0 && progress != 0 && duration == progress && !isSeekingNextVideo && mDlnaPlayListener != null) {
			isSeekingNextVideo = true;
			mDlnaPlayListener.playNext();
		}
	}

	/**
	 * Takes whole seconds: 3725 becomes "01:02:05" and 125 becomes "02:05". Hours are not wrapped,
	 * so 90000 becomes "25:00:00". There are no spaces around the colons, unlike the placeholders
	 * in setData.
	 */
	private static String generateTime(int position) {
		int totalSeconds = position ;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds).toString() : String.format(Locale.US, "%02d:%02d", minutes,
				seconds).toString();
	}
}
