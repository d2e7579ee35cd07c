/*
 * Lets the user pick a time range of a local video and turn it into a clip. The file plays in an
 * ijk-based video view. onPrepared reads its size and duration, and a selection view sets the
 * start and length, capped by a maximum in seconds kept in prefs (default 30). While the video
 * plays, mHandler moves a playhead line and pauses at the selection end. On confirm, startEncoding
 * either keeps the input file or compiles a trimmed copy through the WqEdit operation. Its
 * callbacks report progress to mHandler and then pass a Snap to gotoEdit, which opens the editor
 * or returns the Snap as the result.
 */
package com.belvilor.android.vertical_streetdance.snap.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.dialog.CommonProgressDialog;
import com.belvilor.android.vertical_streetdance.snap.SnapHandler;
import com.belvilor.android.vertical_streetdance.snap.view.SnapCropTimeLineView;
import com.belvilor.android.vertical_streetdance.snap.view.VideoCropSelectionView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.SnapIjkVideoView;
import com.belvilor.wqedit.IWqStreamingOperationCallback;
import com.belvilor.wqedit.WqEditInterface;

import java.io.File;
import java.net.URLEncoder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The activity itself listens for clicks, player prepare/error/info events, play-state changes and
 * selection seek events, so all player state lives in its fields.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SnapVideoCropActivity extends BaseActivity implements View.OnClickListener, IMediaPlayer.OnPreparedListener, SnapIjkVideoView.OnPlayStateListener, IMediaPlayer.OnErrorListener, VideoCropSelectionView.OnSeekBarChangeListener, IMediaPlayer.OnInfoListener {

	/**
	 * Message kinds for mHandler: a playhead tick, compile progress (obj holds a progress value,
	 * or -1 to close the dialog) and compile failure.
	 */
	private final static int HANDLE_WHAT_VIDEO_PRO = 0;
	private final static int HANDLE_WHAT_COMPILE_PRO = 1;
	private final static int HANDLE_WHAT_COMPILE_FAIL = 2;

	private SnapIjkVideoView mVideoView;

	private SnapCropTimeLineView mCropTimeLine;

	private CommonProgressDialog mProgressDialog;

	private RelativeLayout mVideoViewWrapper;
	private VideoCropSelectionView mVideoSelect;
	/**
	 * Player duration in ms, set in onPrepared, where 0 is replaced by 1.
	 */
	private long mVideoDuration;
	/**
	 * Maximum clip length in seconds from prefs, default 30; mRecordTime is the limit given to the
	 * selection view and falls back to this value.
	 */
	private int mRecordMaxTime;
	private int mRecordTime;
	private Snap mSnap;
	private boolean isGotoEdit;
	private String mInputUrl;
	/**
	 * Retries left for onError; each error reloads the path until it reaches 0, after which errors
	 * go unhandled.
	 */
	private int mPlayTryCount = 3;
	private int mVideoWidth;
	private int mVideoHeight;

	/**
	 * True from startEncoding until disProgressDialog; it blocks a second encode and keeps
	 * onResume from restarting playback.
	 */
	public boolean isEncoding;
	/**
	 * Set when playback stopped at the selection end or the user let go of the seek bar, so the
	 * next tap seeks back to the selection start first.
	 */
	private boolean isPlayEnd;
	/**
	 * Last playhead position saved by setLinePosition; the end check in mHandler only fires once
	 * it is nonzero.
	 */
	private long lastPosition;
	private String mSiteUrl;

	public static void invoke(Activity context, String path, boolean gotoEdit, String refer, String siteUrl) {
		Intent i = new Intent(context, SnapVideoCropActivity.class);
		i.putExtra("path", path);
		i.putExtra("goto_edit", gotoEdit);
		i.putExtra("source_refer", refer);
		i.putExtra("siteUrl", siteUrl);
		context.startActivity(i);
	}

	public static void invoke(Activity context, Snap snap, boolean gotoEdit, String refer) {
		Intent i = new Intent(context, SnapVideoCropActivity.class);
		i.putExtra("snap", snap);
		i.putExtra("goto_edit", gotoEdit);
		i.putExtra("source_refer", refer);
		context.startActivity(i);
	}

	/**
	 * The recordTime variants start the screen for a result with request code 137 and pass no
	 * goto_edit, so onCreate's default of true applies.
	 */
	public static void invoke(Activity context, String path, int recordTime, String refer) {
		Intent i = new Intent(context, SnapVideoCropActivity.class);
		i.putExtra("path", path);
		i.putExtra("recordTime", recordTime);
		i.putExtra("source_refer", refer);
		context.startActivityForResult(i, 137);
	}

	public static void invoke(Activity context, Snap snap, int recordTime, String refer) {
		Intent i = new Intent(context, SnapVideoCropActivity.class);
		i.putExtra("snap", snap);
		i.putExtra("recordTime", recordTime);
		i.putExtra("source_refer", refer);
		context.startActivityForResult(i, 137);
	}
	
	@Override
	public String getRefer() {
		return "snap_cut";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.activity_snapvideo_crop);
		Intent i = getIntent();
		String path = i.getStringExtra("path");
		mRecordMaxTime = PrefsUtil.getCommonIntPrefs("sp_record_max", 30);
		mRecordTime = i.getIntExtra("recordTime", mRecordMaxTime);
		isGotoEdit = i.getBooleanExtra("goto_edit", true);
		mSnap = (Snap) i.getSerializableExtra("snap");
		mSiteUrl = i.getStringExtra("siteUrl");
		// New imports reset the snap directory first, while an existing Snap supplies its own
		// localPath. An empty or missing file shows a toast and finishes before initView, so
		// mVideoView stays null, which is why the lifecycle methods check it.
		if (mSnap == null) {
			mInputUrl = path;
			SnapHandler.initDir();
		} else {
			mInputUrl = mSnap.localPath;
		}
		if (TextUtils.isEmpty(mInputUrl) || !new File(mInputUrl).exists()) {
			CommonUtil.showToast(getString(R.string.record_camera_import_video_exists));
			finish();
			return;
		}
		SnapHandler.initTempDir();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a paused player is restarted, and never while compiling, so video doesn't play
		// under the progress dialog.
		if (!isEncoding && mVideoView != null && mVideoView.isPaused()) {
			mVideoView.start();
		}
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer, "rseq:" + getReferSeq());
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

	private void initView() {
		mTitleBar.mTitleContent.setText("裁剪");
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_right);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageAction.setOnClickListener(this);
		mTitleBar.mImageLogo.setOnClickListener(this);
		mVideoView = (SnapIjkVideoView) findViewById(R.id.eivv_play);
		mCropTimeLine = (SnapCropTimeLineView) findViewById(R.id.sctl_snap);
		mVideoViewWrapper = (RelativeLayout) findViewById(R.id.rl_snap_video);
		mVideoSelect = (VideoCropSelectionView) findViewById(R.id.vsv_snap);
		// The selection view caps the selectable length at mRecordTime, while the tip text shows
		// mRecordMaxTime.
		mVideoSelect.setMaxDuration(mRecordTime);
		mVideoSelect.setOnSeekBarChangeListener(this);
		((TextView) findViewById(R.id.tv_crop_tip)).setText(String.format(getString(R.string.snap_record_max_time), mRecordMaxTime));

		mVideoView.setOnInfoListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnPlayStateListener(this);
		mVideoViewWrapper.setOnClickListener(this);
		// The path is set after all listeners are registered.
		mVideoView.setVideoPath(mInputUrl);
	}

	/**
	 * Swaps the stored width and height, which later become the Snap's width, height and
	 * videoSize.
	 */
	public void exchangeWh() {
		int temp = mVideoHeight;
		mVideoHeight = mVideoWidth;
		mVideoWidth = temp;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the video toggles play and pause; after an end stop, play resumes from the
		// selection start, not from where it stopped.
		case R.id.rl_snap_video:
			if (mVideoView.isPlaying()) {
				isPlayEnd = false;
				mVideoView.pause();
			} else {
				if (isPlayEnd) {
					mVideoView.seekTo(mVideoSelect.getStartTime());
				}
				mVideoView.start();
			}
			break;
		case R.id.img_logo:
			onBackPressed();
			break;
		case R.id.img_action:
			startEncoding();
			break;
		default:
			break;
		}
	}

	/**
	 * Calls SnapHandler.initDir on the way back unless the Snap is found in the DAO under its
	 * qudianId; new imports always call it.
	 */
	private void delSnapDrafts() {
		if (mSnap != null) {
			Snap snap = DaoManager.getDao(SnapDao.class).getForEq(Snap.class, "qudianId", mSnap.qudianId);
			if (snap == null) {
				SnapHandler.initDir();
			}
		} else {
			SnapHandler.initDir();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Playhead loop, ticking every 20 ms while playing. It pauses when the position has
			// reached the selection end with a saved previous position less than 500 ms away, or
			// equals the full duration. Example: end 5000, last 4980, current 5000 → pause. A
			// paused player is sent to the selection start instead.
			case HANDLE_WHAT_VIDEO_PRO:
				if (mVideoView.isPlaying()) {
					long cuurent = mVideoView.getCurrentPosition();
					if (((cuurent >= mVideoSelect.getEndTime() && lastPosition != 0 && Math.abs(cuurent - lastPosition) < 500) || cuurent == mVideoDuration)) {
						mVideoView.pause();
						isPlayEnd = true;
						return;
					}
					setLinePosition();
					sendEmptyMessageDelayed(HANDLE_WHAT_VIDEO_PRO, 20);
				} else if (mVideoView.isPaused()) {
					int current = mVideoSelect.getStartTime();
					mVideoView.seekTo(current);
				}
				break;
			// A null or -1 value closes the dialog, which also clears isEncoding; other values
			// update the dialog.
			case HANDLE_WHAT_COMPILE_PRO:
				int compilePro = -1;
				if (msg.obj == null) {
					compilePro = -1;
				} else {
					compilePro = (int) msg.obj;
				}
				if (compilePro == -1) {
					disProgressDialog();
				} else {
					showProgressDialog(compilePro);
				}
				break;
			case HANDLE_WHAT_COMPILE_FAIL:
				disProgressDialog();
				CommonUtil.showToast(getString(R.string.record_fail));
				break;
			}
		}
	};

	/**
	 * The dialog is created on first use and reused afterwards.
	 */
	private void showProgressDialog(int process) {
		if (mProgressDialog == null) {
			mProgressDialog = new CommonProgressDialog(this);
		}
		mProgressDialog.showDialog();
		mProgressDialog.setProgress(process);
	}

	private void disProgressDialog() {
		isEncoding = false;
		if (mProgressDialog != null) {
			mProgressDialog.disMisDialog();
		}
	}

	@Override
	public void onBackPressed() {
		delSnapDrafts();
		super.onBackPressed();
	}

	@Override
	public void finish() {
		disProgressDialog();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for request 150 closes this screen as well.
		if (resultCode == RESULT_OK && requestCode == 150) {
			finish();
		}
	}

	@Override
	public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
		// The rotation-changed info carries a rotation in extra, which is applied to the view.
		if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
			mVideoView.setRotation(extra);
		}
		return true;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		mVideoDuration = mp.getDuration();
		if (mVideoDuration == 0) {
			mVideoDuration = 1;
		}
		// The division is integer division before Math.ceil, so a 2500 ms video passes 2.
		mCropTimeLine.setPosition((int) Math.ceil(mVideoDuration / 1000), mRecordMaxTime);
		int wrapperWidth = mVideoViewWrapper.getMeasuredWidth();
		int wrapperHeight = mVideoViewWrapper.getMeasuredHeight();
		float wrapperRatio = (float) wrapperWidth / wrapperHeight;
		float videoRatio = (float) mVideoWidth / mVideoHeight;

		mVideoSelect.init(new File(SnapHandler.TEMP_PATH), mInputUrl, mVideoDuration, videoRatio);

		// Fits the wrapper to the video's aspect ratio. Example: wrapper 1080x1080, video
		// 1920x1080: 1.78 > 1, so height = 1080*1080/1920 = 607. Equal ratios leave the layout
		// alone.
		if (videoRatio > wrapperRatio) {
			// 按照width合适
			mVideoViewWrapper.getLayoutParams().height = mVideoHeight * wrapperWidth / mVideoWidth;
		} else if (videoRatio < wrapperRatio) {
			// 按照height合适
			mVideoViewWrapper.getLayoutParams().width = mVideoWidth * wrapperHeight / mVideoHeight;
		}
	}

	@Override
	public void onProgressChanged(int pos) {
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
			mVideoView.seekTo(pos);
		}
	}

	@Override
	public void onProgressEnd() {
		// Releasing marks the end, so the next tap starts again from the selection start.
		isPlayEnd = true;
	}

	@Override
	public void onStateChanged(boolean isPlaying) {
		// The loop runs only once the selection view is prepared. Playing schedules the first tick
		// after 100 ms, and stopping clears the line and cancels pending ticks.
		if (mVideoSelect.isPrepared()) {
			if (isPlaying) {
				mHandler.removeMessages(HANDLE_WHAT_VIDEO_PRO);
				mHandler.sendEmptyMessageDelayed(HANDLE_WHAT_VIDEO_PRO, 100);
			} else {
				clearLine();
				mHandler.removeMessages(HANDLE_WHAT_VIDEO_PRO);
			}
		}
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		if (mPlayTryCount > 0) {
			mVideoView.setVideoPath(mInputUrl);
			mPlayTryCount--;
			return true;
		}
		return false;
	}

	/**
	 * Builds a Snap for new imports, with ids and times from the current clock. If the source is
	 * longer than the maximum, it keeps the source path and stores the full duration in
	 * sequenceId. The duration goes from ms to s, and a result of 0 becomes the maximum: 800 ms →
	 * 0 → 30.
	 */
	private void gotoEdit(int duration, int startTime, final String localUrl) {
		if (mSnap == null) {
			mSnap = new Snap();
			mSnap.created = System.currentTimeMillis();
			mSnap.qudianId = String.valueOf(System.currentTimeMillis());
			mSnap.uid = Session.getInstance().getCurUserInfo().uid;
			mSnap.sourceType = "upload";
			mSnap.startTime = startTime;
			mSnap.endTime = startTime + duration;
			if (mVideoDuration > mRecordMaxTime * 1000) {
				mSnap.url = mInputUrl;
				mSnap.sequenceId = mVideoDuration;
			}
		}
		mSnap.duration = duration / 1000l;
		mSnap.duration = mSnap.duration == 0 ? mRecordMaxTime : mSnap.duration;
		mSnap.localPath = localUrl;
		mSnap.width = mVideoWidth;
		mSnap.height = mVideoHeight;
		mSnap.videoSize = mSnap.width + "*" + mSnap.height;
		if (StringUtil.isNotNull(mSiteUrl)) {
			mSnap.stationUrl = URLEncoder.encode(mSiteUrl);
		}
		// When not going on to edit, the snap is set as this activity's result and the activity
		// closes, handing it back.
		if (isGotoEdit) {
			SnapVideoEditActivity.invoke(mContext, mSnap);
		} else {
			Intent intent = new Intent();
			intent.putExtra("snap", mSnap);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Saves the position in lastPosition, which the end check in mHandler compares against.
	 */
	private void setLinePosition() {
		if (mVideoView != null) {
			lastPosition = mVideoView.getCurrentPosition();
			if (mVideoSelect != null && mVideoSelect.mVideoSelection != null) {
				mVideoSelect.mVideoSelection.setLinePosition(lastPosition);
			}
		}
	}

	private void clearLine() {
		if (mVideoSelect != null && mVideoSelect.mVideoSelection != null) {
			mVideoSelect.mVideoSelection.clearLine();
		}
	}

	/**
	 * The selection length is clamped to the maximum: 45000 ms with a 30 s maximum becomes 30000.
	 */
	private void startEncoding() {
		if (!isEncoding) {
			isEncoding = true;
			mVideoView.pause();
			showProgressDialog(1);
			final int startTime = mVideoSelect.getStartTime();
			int recordS = mVideoSelect.getVideoCutTime();
			if (recordS > mRecordMaxTime * 1000) {
				recordS = mRecordMaxTime * 1000;
			}
			// an untrimmed local file is used as is, anything else is re-encoded
			if (!mInputUrl.startsWith(Session.getInstance().getRootPath()) || startTime != 0 || (Math.abs(recordS - mVideoDuration) >= 300)) {
				// While the selection view is still grabbing a thumbnail, compiling is tried again
				// 100 ms later, unless the screen finished meanwhile. Compiling is only started after
				// the grab.
				if (mVideoSelect.isGrabberImg()) {
					mHandler.postDelayed(() -> {
						if (isEncoding) {
							// isEncoding is cleared so the retried call passes its guard.
							isEncoding = false;
							startEncoding();
						}
					}, 100);
					return;
				}
				final int duration = recordS;
				final String outputUrl = SnapHandler.generalSnapUrl();
				final boolean hardwareAble = SnapHandler.hardwareAble();
				
				Analytics.getInstance().event("srs", "refer:" + getRefer(), "wid:" + (mSnap != null ? mSnap.sourceVideo : null), "ha:" + hardwareAble);
				
				// The callback is registered before compileFile2 starts; progress and results
				// reach the UI through mHandler messages.
				WqEditInterface.getInstance().getOperation().setStreamWrapperCallback(new IWqStreamingOperationCallback() {

					// Saved so the finish event can report the elapsed compile time.
					private float mElapsedTimeMS;

					@Override
					public void notifyCompileProgress(int tId, int progress) {
						mHandler.sendMessage(mHandler.obtainMessage(HANDLE_WHAT_COMPILE_PRO, progress));
					}

					@Override
					public void notifyCompileFinished(int tId) {
						// Closes the dialog, logs a successful end with the saved time, then hands
						// the output file to gotoEdit.
						mHandler.sendMessage(mHandler.obtainMessage(HANDLE_WHAT_COMPILE_PRO, -1));
						analyticsRecordEnd(1, mElapsedTimeMS, hardwareAble);
						gotoEdit(duration, startTime, outputUrl);
					}

					@Override
					public void notifyCompileFailed(int tId) {
						// On failure the partial output file is deleted and a failed end (rt:0) is
						// logged.
						mHandler.sendEmptyMessage(HANDLE_WHAT_COMPILE_FAIL);
						File file = new File(outputUrl);
						if (file.exists()) {
							file.delete();
						}
						analyticsRecordEnd(0, 0f, hardwareAble);
					}

					@Override
					public void notifyCompileElapsedTime(int tId, float elapsedTimeMS) {
						mElapsedTimeMS = elapsedTimeMS;
						LogUtil.d("--------- elapsed time " + elapsedTimeMS);
					}
				});

				// The value 2 is added when hardwareAble is false; otherwise the profile stays 0.
				int encodingProfile = 0;
				if (!hardwareAble) {
					encodingProfile |= 2;
				}
				// The end is clamped to the duration: start 8000 + 30000 with a 20000 ms video
				// gives 20000.
				long endTime = (startTime + recordS > mVideoDuration) ? mVideoDuration : startTime + recordS;

				boolean ret = WqEditInterface.getInstance().getOperation().compileFile2(mInputUrl, startTime, endTime, outputUrl, encodingProfile);

				// A false return is handled like the failure callback.
				if (!ret) {
					mHandler.sendEmptyMessage(HANDLE_WHAT_COMPILE_FAIL);
					File file = new File(outputUrl);
					if (file.exists()) {
						file.delete();
					}
					analyticsRecordEnd(0, 0f, hardwareAble);
				}
			} else {
				// Keeping the file skips compiling: the dialog closes and the input file itself
				// goes to gotoEdit.
				disProgressDialog();
				gotoEdit(recordS, startTime, mInputUrl);
			}
		}
	}
	
	/**
	 * Logs the end event with the result (1 or 0), the elapsed time and whether hardware was used.
	 */
	private void analyticsRecordEnd(int result, float time, boolean hardwareAble) {
		Analytics.getInstance().event("sre", "refer:" + getRefer(), "rt:" + result, "wid:" + (mSnap != null ? mSnap.sourceVideo : null), "tm:" + time, "ha:" + hardwareAble);
	}
}
