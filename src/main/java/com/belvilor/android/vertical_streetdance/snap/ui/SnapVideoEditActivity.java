/*
 * Runs the snap editing screen. It plays the recorded clip inside a 4:3 box, lets the user add
 * background music and caption or sticker overlays, then renders the result through
 * WqEditInterface and passes the snap to ShareSnapActivity. Playback goes through
 * SnapIjkVideoView, whose callbacks start and stop a polling loop on mHandler that moves the
 * selection line and pauses at the selection end. Picked music is applied to the IjkMediaPlayer
 * only once onPrepared has stored it. compile builds a timeline, adds each sticker bitmap as an
 * object, and routes progress, completion and failure back through mHandler, while isEncoding
 * keeps a second compile from starting.
 */
package com.belvilor.android.vertical_streetdance.snap.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.Music;
import com.belvilor.android.vertical_streetdance.dialog.CommonProgressDialog;
import com.belvilor.android.vertical_streetdance.snap.SnapHandler;
import com.belvilor.android.vertical_streetdance.snap.view.SnapVideoHandleView;
import com.belvilor.android.vertical_streetdance.snap.view.StickerView;
import com.belvilor.android.vertical_streetdance.snap.view.VideoEditSelectionView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.ShareSnapActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.SnapIjkVideoView;
import com.belvilor.wqedit.IWqStreamingOperationCallback;
import com.belvilor.wqedit.WqEditInterface;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SnapVideoEditActivity extends BaseActivity
		implements VideoEditSelectionView.OnSeekBarChangeListener, VideoEditSelectionView.OnSwich30sListener,
		OnClickListener, OnPreparedListener, SnapIjkVideoView.OnPlayStateListener,
		OnCompletionListener, SeekBar.OnSeekBarChangeListener,
		OnErrorListener, OnInfoListener {
	/**
	 * Message codes handled by mHandler. The first two are public so other classes can post them.
	 */
	public static final int HANDLE_PROGRESS = 1;
	public static final int SET_MUSIC = 2;
	private static final int HANDLE_WHAT_COMPILE_PRO = 3;
	private static final int HANDLE_WHAT_COMPILE_FAIL = 4;
	/**
	 * Set when playback reaches the selection end or the video end, so the next start rewinds to 0
	 * first.
	 */
	private boolean isPlayEnd;
	/**
	 * Player duration in milliseconds. It is 0 until onPrepared, and getVideoDuration falls back
	 * to the snap metadata while it is 0.
	 */
	private long mVideoDuration;
	/**
	 * Position from the last polling tick. The end-of-selection check compares against it to tell
	 * a real arrival from a seek jump.
	 */
	protected long lastPosition;
	private String mInputUrl;
	private IjkMediaPlayer mIjkMediaPlayer;
	private CommonProgressDialog mProgressDialog;
	private SnapIjkVideoView mVideoView;
	private MediaController mPlayController;
	private SnapVideoHandleView mSnapHandleView;
	private List<StickerView> mStickerViews;
	/**
	 * Slider values from 0 to 100. compile passes them unchanged as the background and main track
	 * volumes.
	 */
	private int mBgMusicV;
	private int mMainMusicV;
	private SeekBar mMainMusicBar;
	private SeekBar mBgMusicBar;
	/**
	 * Direct pixel buffers handed to addObject during compile. They are kept here so onDestroy can
	 * reset them.
	 */
	private List<ByteBuffer> mByteBufferList;
	/**
	 * Music region in milliseconds, set by changeMusicRegion and passed to addBackgroundMusic.
	 */
	private long mMusicStartTime;
	private long mMusicEndTime;
	/**
	 * True from the start of compile until the progress dialog is dismissed. It blocks re-entry
	 * and stops onResume from restarting playback.
	 */
	public boolean isEncoding;
	/**
	 * Ratio of the decoded video width to the on-screen view width, computed in onPrepared. It
	 * converts sticker scale from view pixels to video pixels.
	 */
	private float mBaseScale = 1f;

	private TextView mTotalTime;
	private TextView mCurrentTime;
	public Music mMusic;
	private Snap mSnap;

	/**
	 * Opens the editor for a result with request code 150. The snap travels as the serializable
	 * extra "snap", which onCreate reads back.
	 */
	public static void invoke(Activity context, Snap snap) {
		Intent intent = new Intent(context, SnapVideoEditActivity.class);
		intent.putExtra("snap", snap);
		context.startActivityForResult(intent, 150);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snapvideo_edit);
		mSnap = (Snap) getIntent().getSerializableExtra("snap");
		// Leaves at once if the snap is missing or its local file is gone, so no later code has to
		// handle a null path.
		if (mSnap == null || TextUtils.isEmpty(mSnap.localPath) || !new File(mSnap.localPath).exists()) {
			CommonUtil.showToast(getString(R.string.record_camera_import_video_exists));
			finish();
			return;
		}
		SnapHandler.initTempDir();
		mInputUrl = mSnap.localPath;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only a video that onPause paused. While a compile is running, the video stays
		// paused.
		if (!isEncoding && mVideoView != null && mVideoView.isPaused()) {
			mVideoView.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

	private void initView() {
		// Sets up the title bar. Its action button triggers compile and its logo acts as back,
		// both through onClick.
		mTitleBar.mTitleContent.setText("剪辑处理");
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_right);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageAction.setOnClickListener(this);
		mTitleBar.mImageLogo.setOnClickListener(this);

		mVideoView = (SnapIjkVideoView) findViewById(R.id.eivv_play);
		mMainMusicBar = (SeekBar) findViewById(R.id.origin_main_seekbar);
		mBgMusicBar = (SeekBar) findViewById(R.id.background_music_seekbar);
		// Both volume sliders use 0..100, which onProgressChanged divides by 100 to get a player
		// volume.
		mMainMusicBar.setMax(100);
		mMainMusicBar.setThumbOffset(1);
		mBgMusicBar.setMax(100);
		mBgMusicBar.setThumbOffset(1);
		mPlayController = (MediaController) findViewById(R.id.ijk_snapvideo_controller);
		mSnapHandleView = (SnapVideoHandleView) findViewById(R.id.svhv_snapvideo);
		mTotalTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		findViewById(R.id.lv_music_guard_top).setOnClickListener(this);
		findViewById(R.id.lv_add_text_guard_bottom).setOnClickListener(this);
		findViewById(R.id.tv_add_text_guard_top).setOnClickListener(this);
		mVideoView.setMediaController(mPlayController);
		mPlayController.setAlongShow(true);
		mPlayController.setOnClickListener(this);
		mMainMusicBar.setOnSeekBarChangeListener(this);
		mBgMusicBar.setOnSeekBarChangeListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnPlayStateListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setVideoPath(mInputUrl);

		int width = ScreenUtil.getScreenWidth(mContext);
		// The preview box is always 4:3, landscape, relative to the screen width.
		int height = width * 3 / 4;
		findViewById(R.id.rl_snap_video).getLayoutParams().height = height;

		float aspect = getAspectRatio(mSnap.videoSize);

		// Fits the video inside the 4:3 box. Wider than the box keeps the full width. Narrower keeps
		// the height. For example, width 1080 gives a box height of 810; at aspect 0.5625 the
		// video becomes 455 wide by 810 high.
		if (aspect > (float) width / height) {
			height = (int) (width / aspect);
		} else {
			width = (int) (height * aspect);
		}

		mVideoView.getLayoutParams().width = width;
		mVideoView.getLayoutParams().height = height;
		// The handle view gets the fitted video size, not the box size, so overlays line up with
		// the picture.
		mSnapHandleView.initSnapHandle(width, height);
		// mMusic is only set in onActivityResult, so this call from onCreate receives null.
		mSnapHandleView.setShowVolumView(mMusic);
	}

	/**
	 * Parses "w*h" into w/h. For example, "720*1280" gives 0.5625. An empty string, a missing part
	 * or a zero side keeps the 0.75 default, and a non-numeric part makes parseFloat throw
	 * NumberFormatException.
	 */
	private float getAspectRatio(String videoSize) {
		float aspect = 0.75f;
		if (!TextUtils.isEmpty(videoSize)) {
			String[] wh = videoSize.split("\\*");
			if (wh.length > 1 && Float.parseFloat(wh[0]) != 0f && Float.parseFloat(wh[1]) != 0f) {
				aspect = Float.parseFloat(wh[0]) / Float.parseFloat(wh[1]);
			}
		}
		return aspect;
	}

	/**
	 * The guard overlays stay visible until a tap in onClick or a back press saves false under the
	 * same pref key.
	 */
	public void showMusicGuard() {
		if (PrefsUtil.getCommonBooleanPrefs("flag_first_show_cut_music", true)) {
			findViewById(R.id.lv_music_guard_top).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_music_guard_bottom).setVisibility(View.VISIBLE);
		}
	}

	public void showClipGuard() {
		if (PrefsUtil.getCommonBooleanPrefs("flag_first_show_clip", true)) {
			findViewById(R.id.lv_add_text_guard_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_add_text_guard_top).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates the dialog lazily and reuses it for every progress update of a compile.
	 */
	private void showProgressDialog(int p) {
		if (mProgressDialog == null) {
			mProgressDialog = new CommonProgressDialog(this);
		}
		mProgressDialog.showDialog();
		mProgressDialog.setProgress(p);
	}

	/**
	 * Clears isEncoding as well, so any path that closes the dialog also allows a new compile.
	 */
	private void disProgressDialog() {
		isEncoding = false;
		if (mProgressDialog != null) {
			mProgressDialog.disMisDialog();
		}
	}

	/**
	 * Pushes the current playback position to the selection view, which updates the snap resources
	 * and the position line.
	 */
	private void setLinePosition() {
		if (mVideoView != null) {
			lastPosition = mVideoView.getCurrentPosition();
			if (mSnapHandleView.mVideoSelect != null) {
				mSnapHandleView.mVideoSelect.notifySnapRes(lastPosition);
				if (mSnapHandleView.mVideoSelect.mVideoSelection != null) {
					mSnapHandleView.mVideoSelect.mVideoSelection.setLinePosition(lastPosition);
				}
			}
		}
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity.
	 * Compile callbacks post here rather than touching views themselves.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_PROGRESS:
				// The polling loop reschedules itself only from the last branch, so pausing, or
				// either stop branch, ends it.
				if (mVideoView.isPlaying()) {
					long position = mVideoView.getCurrentPosition();
					if (position > mVideoDuration) {
						mVideoView.pause();
						isPlayEnd = true;
						onStateChanged(false);
						mPlayController.getSeekBar().setProgress(1000);
						mCurrentTime.setText(mTotalTime.getText());
					} else if ((position >= mSnapHandleView.mVideoSelect.getEndTime() && lastPosition != 0 && Math
							.abs(position - lastPosition) < 500)
							|| position == mVideoDuration) {
						mVideoView.pause();
						isPlayEnd = true;
						mPlayController.getSeekBar().setProgress(1000);
						mCurrentTime.setText(mTotalTime.getText());
					} else {
						setLinePosition();
						sendEmptyMessageDelayed(HANDLE_PROGRESS, 20);
					}
				}
				break;
			case SET_MUSIC:
				setMusic();
				break;
			case HANDLE_WHAT_COMPILE_PRO:
				// A null obj or -1 means finished and closes the dialog. Any other value is a
				// percentage shown in the dialog.
				int progress = msg.obj == null ? -1 : (Integer) msg.obj;
				if (progress == -1) {
					disProgressDialog();
				} else {
					showProgressDialog(progress);
				}
				break;
			case HANDLE_WHAT_COMPILE_FAIL:
				disProgressDialog();
				CommonUtil.showToast(SnapVideoEditActivity.this.getString(R.string.record_fail));
				break;
			default:
				break;
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private ByteBuffer getPixelsRGBA(Bitmap image) {
		if (mByteBufferList == null) {
			mByteBufferList = new ArrayList<ByteBuffer>();
		}
		// calculate how many bytes our image consists of
		int bytes = image.getByteCount();
		// Allocates exactly getByteCount bytes, so the buffer holds the whole bitmap with no
		// padding.
		ByteBuffer buffer = ByteBuffer.allocateDirect(bytes); // Create a new
		// buffer
		image.copyPixelsToBuffer(buffer); // Move the byte data to the buffer
		buffer.arrayOffset();
		return buffer;
	}

	private void compile() {
		// Pauses playback and shows the dialog at 1 before any work, so the user sees a compile is
		// in progress.
		if (!isEncoding) {
			isEncoding = true;
			mVideoView.pause();
			showProgressDialog(1);
			mStickerViews = mSnapHandleView.getCaptionStickers();
			// With no music and no stickers there is nothing to render, so the original file goes
			// straight to sharing.
			if (mMusic == null && CommonUtil.isEmpty(mStickerViews)) {
				disProgressDialog();
				ShareSnapActivity.invoke(this, mSnap);
				return;
			}
			//等待画面切换
			if (mSnapHandleView.mVideoSelect.isGrabberImg()) {
				// Retries every 100 ms until the grabber finishes. isEncoding is reset just before
				// the call so the guard at the top lets the retry through, and a finished activity
				// or a dismissed dialog stops the retries.
				mHandler.postDelayed(() -> {
					if (isEncoding && !isFinishing()) {
						isEncoding = false;
						compile();
					}
				}, 100);
				return;
			}
			WqEditInterface.getInstance().createTimeline(mInputUrl);
			if (mMusic != null) {
				// Inserts the music at time 0 using the region set by changeMusicRegion. Both
				// volumes are the raw 0..100 slider values.
				WqEditInterface.getInstance().addBackgroundMusic(mMusic.url, 0, mMusicStartTime, mMusicEndTime);
				WqEditInterface.getInstance().setBackgroundMusicVolume(mBgMusicV);
				WqEditInterface.getInstance().setMainTrackVolume(mMainMusicV);
			}

			int trackIdx = 1;
			final String outputUrl = SnapHandler.generalSnapUrl();
			for (int i = 0, len = mStickerViews.size(); i < len; i++) {
				final StickerView sv = mStickerViews.get(i);
				sv.mResSelectView.isAddCaptioned = true;
				sv.mResSelectView.mStickerView.setShowDrawController(false);
				if (sv.mSnapRes.type == 0) {
					// Text stickers append "id:text", joined by "|". For example, ids 3 and 7 with
					// texts "hi" and "yo" give "3:hi|7:yo". Image stickers append ids joined by
					// commas.
					mSnap.characters = (TextUtils.isEmpty(mSnap.characters) ? sv.mSnapRes.id + ":" + sv.getText()
							: mSnap.characters + "|" + sv.mSnapRes.id + ":" + sv.getText());
				} else if (sv.mSnapRes.type == 1) {
					mSnap.expressIds = (TextUtils.isEmpty(mSnap.expressIds) ? sv.mSnapRes.id
							: mSnap.expressIds + "," + sv.mSnapRes.id);
				}
				Bitmap bitmap = sv.getBitmap();
				if (bitmap != null) {
					int bufW = bitmap.getWidth();
					int bufH = bitmap.getHeight();
					ByteBuffer bb = getPixelsRGBA(bitmap);
					mByteBufferList.add(bb);
					bitmap.recycle();
					int angle = -sv.getAngle();
					float scaleX = sv.getScale() * mBaseScale;
					float scaleY = sv.getScale() * mBaseScale;
					float centerX = sv.getCenterX();
					float centerY = sv.getCenterY();
					LogUtil.d("-----trackIdx " + trackIdx + " centerX " + centerX + " centerY " + centerY + " scaled "
							+ scaleX + " angle " + angle);
					// Stride is bufW * 4, so rows are treated as four bytes per pixel. The start
					// and length come from the sticker's selected range. Scale is adjusted by
					// mBaseScale, while the centre coordinates go in as StickerView reports them.
					WqEditInterface.getInstance().addObject(bb, bufW * 4, bufW, bufH, trackIdx,
							sv.mResSelectView.mStartPos, sv.mResSelectView.mEndPos - sv.mResSelectView.mStartPos,
							centerX, centerY, scaleX, scaleY, angle);
					// Before the next sticker is added, its range is checked against earlier
					// stickers' ranges, and trackIdx goes up by at most one on the first overlap
					// found. For example, A on 0–3000 and B on 2000–5000: at i=0 the check finds A
					// overlapping B's start, so B goes on track 2. The last list entry is never
					// used as the comparison sticker.
					if (i + 1 < len) {
						StickerView sv1 = mStickerViews.get(i + 1);
						for (int j = 0, jLen = mStickerViews.size(); j < jLen; j++) {
							if (j + 1 < jLen && i + 1 != j) {
								StickerView innertSv = mStickerViews.get(j);
								if ((innertSv.mResSelectView.mStartPos <= sv1.mResSelectView.mStartPos && innertSv.mResSelectView.mEndPos >= sv1.mResSelectView.mStartPos)
										|| (innertSv.mResSelectView.mStartPos <= sv1.mResSelectView.mEndPos && innertSv.mResSelectView.mEndPos >= sv1.mResSelectView.mEndPos)
										|| (innertSv.mResSelectView.mStartPos >= sv1.mResSelectView.mStartPos && innertSv.mResSelectView.mEndPos <= sv1.mResSelectView.mEndPos)
										|| (innertSv.mResSelectView.mStartPos <= sv1.mResSelectView.mStartPos && innertSv.mResSelectView.mEndPos >= sv1.mResSelectView.mEndPos)) {
									trackIdx++;
									break;
								}
							}
						}
					}
				}
			}
			final boolean hardwareAble = SnapHandler.hardwareAble();
			Analytics.getInstance().event("srs", "refer:" + getRefer(),
					"wid:" + (mSnap != null ? mSnap.sourceVideo : null), "ha:" + hardwareAble);
			WqEditInterface.getInstance().getOperation()
					.setStreamWrapperCallback(new IWqStreamingOperationCallback() {

						private float mElapsedTimeMS;

						@Override
						public void notifyCompileProgress(int in_timelineId, int in_progress) {
							// Progress reaches the dialog only through mHandler, as an Integer in
							// obj.
							mHandler.sendMessage(mHandler.obtainMessage(HANDLE_WHAT_COMPILE_PRO, (Integer) in_progress));
						}

						@Override
						public void notifyCompileFinished(int in_timelineId) {
							// Sends -1 so the handler closes the dialog, then swaps the snap's
							// path to the rendered file before sharing.
							mHandler.sendMessage(mHandler.obtainMessage(HANDLE_WHAT_COMPILE_PRO, (Integer) (-1)));
							analyticsRecordEnd(1, mElapsedTimeMS, hardwareAble);
							mSnap.localPath = outputUrl;
							ShareSnapActivity.invoke(mContext, mSnap);
						}

						@Override
						public void notifyCompileFailed(int in_timelineId) {
							mHandler.sendEmptyMessage(HANDLE_WHAT_COMPILE_FAIL);
							// A failed render may leave a partial file at outputUrl, so it is
							// deleted before the failure is logged with result 0.
							File file = new File(outputUrl);
							if (file.exists()) {
								file.delete();
							}
							analyticsRecordEnd(0, 0, hardwareAble);
						}

						@Override
						public void notifyCompileElapsedTime(int in_tId, float elapsedTimeMS) {
							// Keeps only the latest reported time. notifyCompileFinished logs that
							// value.
							mElapsedTimeMS = elapsedTimeMS;
							LogUtil.d("--------- elapsed time " + elapsedTimeMS);
						}
					});
			// Bit value 2 is set only when SnapHandler.hardwareAble is false.
			int flag = 0;
			if (!hardwareAble) {
				flag |= 2;
			}
			boolean result = WqEditInterface.getInstance().getOperation()
					.compile(outputUrl, 0, getVideoDuration(), flag);
			// A false return from compile handles failure the same way as notifyCompileFailed:
			// error toast, file removal and analytics with result 0.
			if (!result) {
				mHandler.sendEmptyMessage(HANDLE_WHAT_COMPILE_FAIL);
				File file = new File(outputUrl);
				if (file.exists()) {
					file.delete();
				}
				analyticsRecordEnd(0, 0, hardwareAble);
			}
		}
	}

	/**
	 * Logs the end of a render: result 1 or 0, elapsed milliseconds, and whether hardware was
	 * available.
	 */
	private void analyticsRecordEnd(int result, float time, boolean hardwareAble) {
		Analytics.getInstance().event("sre", "refer:" + getRefer(), "rt:" + result,
				"wid:" + (mSnap != null ? mSnap.sourceVideo : null), "tm:" + time, "ha:" + hardwareAble);
	}

	private long mBackTime;

	@Override
	public void onBackPressed() {
		// While the edit view is showing, back does nothing here.
		if (mSnapHandleView == null || !mSnapHandleView.isEditViewShow()) {
			if (findViewById(R.id.lv_music_guard_top).getVisibility() == View.VISIBLE) {
				findViewById(R.id.lv_music_guard_top).setVisibility(View.GONE);
				findViewById(R.id.tv_music_guard_bottom).setVisibility(View.GONE);
				PrefsUtil.saveCommonBooleanPrefs("flag_first_show_cut_music", false);
			}
			if (findViewById(R.id.lv_add_text_guard_bottom).getVisibility() == View.VISIBLE
					&& findViewById(R.id.tv_add_text_guard_top).getVisibility() == View.VISIBLE) {
				findViewById(R.id.lv_add_text_guard_bottom).setVisibility(View.GONE);
				findViewById(R.id.tv_add_text_guard_top).setVisibility(View.GONE);
				PrefsUtil.saveCommonBooleanPrefs("flag_first_show_clip", false);
			}
			// Exit needs two presses within 2000 ms. A press at t shows the toast; a second press
			// at t+1500 exits, but one at t+2500 shows the toast again and restarts the window.
			if (mBackTime == 0 || System.currentTimeMillis() - mBackTime > 2000) {
				mBackTime = System.currentTimeMillis();
				CommonUtil.showToast(getString(R.string.app_exit_edit));
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the sticker bitmaps and resets the pixel buffers made during compile before
		// stopping playback.
		if (!CommonUtil.isEmpty(mStickerViews)) {
			for (StickerView sv : mStickerViews) {
				if (sv.getBitmap() != null) {
					sv.getBitmap().recycle();
				}
			}
		}
		if (!CommonUtil.isEmpty(mByteBufferList)) {
			for (ByteBuffer bb : mByteBufferList) {
				bb.clear();
			}
		}
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_music_guard_top:
			findViewById(R.id.lv_music_guard_top).setVisibility(View.GONE);
			findViewById(R.id.tv_music_guard_bottom).setVisibility(View.GONE);
			PrefsUtil.saveCommonBooleanPrefs("flag_first_show_cut_music", false);
			break;
		case R.id.lv_add_text_guard_bottom:
		case R.id.tv_add_text_guard_top:
			findViewById(R.id.lv_add_text_guard_bottom).setVisibility(View.GONE);
			findViewById(R.id.tv_add_text_guard_top).setVisibility(View.GONE);
			PrefsUtil.saveCommonBooleanPrefs("flag_first_show_clip", false);
			break;
		case R.id.img_logo:
			if (!mSnapHandleView.isEditViewShow()) {
				onBackPressed();
			}
			break;
		case R.id.img_action:
			compile();
			break;
		case R.id.ijk_snapvideo_controller:
			if (mVideoView.isPlaying()) {
				isPlayEnd = false;
				mVideoView.pause();
				// The second argument is true only while the position is at most 1 ms, meaning
				// playback is at the very start.
				mSnapHandleView.videoPauseOrPlay(false, mVideoView.getCurrentPosition() > 1 ? false : true);
			} else {
				// After the end was reached, play restarts from 0 rather than resuming at the end.
				if (isPlayEnd) {
					mVideoView.seekTo(0);
				}
				mVideoView.start();
				mSnapHandleView.videoPauseOrPlay(true, mVideoView.getCurrentPosition() > 1 ? false : true);
			}
			break;
		}
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		//根据视频方向旋转
		if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
			// Rotates the view by the angle the player reports in extra.
			mVideoView.setRotation(extra);
		}
		return true;
	}

	@Override
	public void onPrepared(IMediaPlayer iMediaPlayer) {
		mIjkMediaPlayer = (IjkMediaPlayer) iMediaPlayer;
		mPlayController.show();
		// Stores the player, which setMusic, changeMusicRegion and the volume sliders need before
		// they do anything.
		mVideoDuration = iMediaPlayer.getDuration();
		int width = iMediaPlayer.getVideoWidth();
		// Falls back to the snap's stored width when the player reports 0. For example, 1080 over
		// a measured width of 455 gives mBaseScale ≈ 2.37.
		if (width == 0) {
			width = mSnap.width;
		}
		mBaseScale = (float) width / mVideoView.getMeasuredWidth();
	}

	@Override
	public void onProgressChanged(int pos) {
	}

	@Override
	public void onChanged() {
		if (mVideoView != null) {
			mVideoView.seekTo(0);
		}
	}

	@Override
	public void onStateChanged(boolean isPlaying) {
		// Does nothing until the selection view is prepared, so early play events neither start
		// polling nor update the handle view.
		if (mSnapHandleView.mVideoSelect.isPrepared()) {
			if (isPlaying) {
				if (isPlayEnd) {
					mVideoView.seekTo(0);
				}
				mSnapHandleView.mVideoSelect.hideStickerController();
				// Clears any pending tick before scheduling a new one, so only one polling loop
				// runs at a time.
				mHandler.removeMessages(HANDLE_PROGRESS);
				mHandler.sendEmptyMessageDelayed(HANDLE_PROGRESS, 100);
				isPlayEnd = false;
			} else {
				mHandler.removeMessages(HANDLE_PROGRESS);
			}
			if (mSnapHandleView != null) {
				mSnapHandleView.videoPauseOrPlay(isPlaying, mVideoView.getCurrentPosition() > 1 ? false : true);
			}
		}

	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		// Closes any dialog and leaves the screen on any player error. Returning true marks the
		// error as handled.
		disProgressDialog();
		CommonUtil.showToast(mContext, R.string.VideoView_error_text_unknown, Toast.LENGTH_SHORT);
		finish();
		return true;
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		if (mSnapHandleView != null) {
			mSnapHandleView.videoPauseOrPlay(false, mVideoView.getCurrentPosition() > 1 ? false : true);
		}
		// Clears the selection margins, then shows the end state the same way the polling loop
		// does.
		resetLine();
		isPlayEnd = true;
		mPlayController.getSeekBar().setProgress(1000);
		mCurrentTime.setText(mTotalTime.getText());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CHOOSE_MUSIC returns a music pick. 147 forwards RESULT_OK to the caller and closes
		// this screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ChooseSnapMusicActivity.CHOOSE_MUSIC:
				if (data != null && data.getExtras() != null) {
					mMusic = (Music) data.getExtras().getSerializable("music");
				}
				if (mMusic != null && !TextUtils.isEmpty(mMusic.url)) {
					// Dropping any pending message before posting means rapid repeat picks lead to
					// a single setMusic call after 500 ms.
					mHandler.removeMessages(SET_MUSIC);
					mHandler.sendEmptyMessageDelayed(SET_MUSIC, 500);
				} else {
					// With no usable music picked, playback simply resumes.
					startPlay();
				}
				break;
			case 147:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Volume changes take effect and are stored only when music with a URL is set and the
		// player is prepared. Otherwise the slider value is not saved for compile.
		if (mIjkMediaPlayer != null && mMusic != null && StringUtil.isNotNull(mMusic.url)) {
			int type = 0;
			if (seekBar.getId() == R.id.origin_main_seekbar) {
				mMainMusicV = progress;
				type = 0;
			} else {
				type = 1;
				mBgMusicV = progress;
			}
			// Type 0 is the main track and type 1 is the background music. For example, progress
			// 30 gives a volume of 0.3.
			mIjkMediaPlayer.setOutputAudioVolume(type, (float) progress / 100);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public String getRefer() {
		return "snap_edit";
	}

	protected void resetLine() {
		if (mSnapHandleView.mVideoSelect != null && mSnapHandleView.mVideoSelect.mVideoSelection != null) {
			mSnapHandleView.mVideoSelect.mVideoSelection.setLeftMargin(0);
			mSnapHandleView.mVideoSelect.mVideoSelection.setRightMargin(0);
		}
	}

	public String getVideoPath() {
		return mInputUrl;
	}

	public int getVideoDuration() {
		// mSnap.duration counts seconds. For example, 15 gives 15000 ms until the player's own
		// duration is known.
		return (int) (mVideoDuration == 0 ? mSnap.duration * 1000L : mVideoDuration);
	}

	public void exchangeSelSticker(StickerView stickerView) {
		mSnapHandleView.setSelSticker(stickerView);
	}

	public float getVideoAspectRatio() {
		return getAspectRatio(mSnap.videoSize);
	}

	public void pausePlay() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

	public void startPlay() {
		if (mVideoView != null && !mVideoView.isPlaying()) {
			mVideoView.start();
		}
	}

	public void seekTo(long pos) {
		if (!isFinishing()) {
			mVideoView.seekTo(pos);
			mSnapHandleView.mVideoSelect.mVideoSelection.setLinePosition(pos);
		}
	}

	/**
	 * The end is capped at the music's length. For example, a 15000 ms video starting at 10000 in
	 * a 20-second track ends at 20000, not 25000.
	 */
	public void changeMusicRegion(long startTime) {
		mMusicStartTime = startTime;
		mMusicEndTime = (getVideoDuration() + startTime) > (mMusic.duration * 1000L) ? mMusic.duration * 1000L
				: (getVideoDuration() + startTime);
		if (mIjkMediaPlayer != null && mMusic != null && StringUtil.isNotNull(mMusic.url)) {
			mIjkMediaPlayer.setBackgroundMusicRegion(mMusicStartTime, mMusicEndTime);
			LogUtil.d("music - start - end    startTime = " + mMusicStartTime + "  endTime = " + mMusicEndTime);
		}
		startPlay();
	}

	public void setMusic() {
		// With no player yet, the music is not applied, but the video still restarts and the
		// waveform is shown.
		if (StringUtil.isNotNull(mMusic.url)) {
			if (mIjkMediaPlayer != null) {
				mSnap.musicId = mMusic.musicId;
				mIjkMediaPlayer.setBackgroundMusicPath(mMusic.url);
				mIjkMediaPlayer.setBackgroundMusicInsertTime(0);
				// The region starts at 0 and spans the video length, matching changeMusicRegion
				// with startTime 0.
				mIjkMediaPlayer.setBackgroundMusicRegion(0, getVideoDuration());
				LogUtil.d("music - start - end    region = " + getVideoDuration());
				mIjkMediaPlayer.setOutputAudioVolume(0, 0.5f);
				mIjkMediaPlayer.setOutputAudioVolume(1, 0.5f);
				// Moving the sliders to 50 fires onProgressChanged, which stores 50 in both volume
				// fields for compile. If they were already 50, the stored values stay 50.
				mMainMusicBar.setProgress(50);
				mBgMusicBar.setProgress(50);
			}
		}
		if (mVideoView != null) {
			mVideoView.seekTo(0);
			mVideoView.start();
		}
		mSnapHandleView.setWaveFormView(mMusic);
	}

	/**
	 * Clearing mMusic makes compile skip music and makes the volume sliders ignore changes. The
	 * main track goes back to full volume.
	 */
	public void removeMusic() {
		mMusic = null;
		if (mSnap != null) {
			mSnap.musicId = null;
		}
		if (mIjkMediaPlayer != null) {
			mIjkMediaPlayer.setBackgroundMusicPath("");
			mIjkMediaPlayer.setOutputAudioVolume(0, 1);
		}
	}

}
