/*
 * Plays one video full screen in the ijk player, turning a content URI into a file path and a
 * title before playback starts. onCreate reads the intent that invoke builds and queries the
 * content resolver. It then posts the URI to the handler, which hands it to the video view, and
 * the same handler later hides the title overlay. onPause saves the position, and onResume seeks
 * back to it only while the screen receiver reports the screen on. Controller shown and hidden
 * callbacks switch the system bar flags, and completion either finishes or asks through a dialog,
 * depending on the isInternal extra.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.WindowManager;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.extendviews.ExtendIjkVideoView;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;

public class NativePlayerActivity extends BaseActivity implements OnErrorListener, OnClickListener {

	private static final int FLAG_HIDE_TITLE = 1;
	private static final int FLAG_PLAY_VIDEO = 2;
	
	private ExtendIjkVideoView mVideoView;
	private MediaController mPlayController;

	private boolean mIsInternal;
	/**
	 * Holds the wall-clock time of the last pause; after a restoring resume it holds the
	 * milliseconds spent paused.
	 */
	private long mPauseTime;
	/**
	 * Playback position saved in onPause; zero means there is nothing to restore, so onResume
	 * leaves playback alone.
	 */
	private long mStopDuration;
	private int mUiVisibility = -1;

	private ScreenReceiver mScreenReceiver;

	private static final int OVERLAY_TIMEOUT = 3000;

	public NativePlayerActivity() {

	}

	/**
	 * Runs on the main thread. FLAG_PLAY_VIDEO carries the Uri in obj, so setVideoURI runs only
	 * after onCreate has returned. FLAG_HIDE_TITLE releases the pinned overlay.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FLAG_HIDE_TITLE:
					mPlayController.setAlongShow(false);
					break;
				case FLAG_PLAY_VIDEO:
					Uri playUri = (Uri)msg.obj;
					LogUtil.d("-----> open native video path : " + playUri.toString());
					mVideoView.setVideoURI(playUri);
					break;
			}
		}
	};
	
	/**
	 * Always marks the launch as internal, so completion just finishes. A null or empty path adds
	 * no data, and onCreate then finishes at once.
	 */
	public static void invoke(Context context, String title, String path, boolean isOnLine) {
		Intent intent = new Intent(context, NativePlayerActivity.class);
		if (StringUtil.isNotNull(path)) {
			intent.setData(Uri.parse(path));
		}
		intent.putExtra("isOnLine", isOnLine);
		intent.putExtra("title", title);
		intent.putExtra("isInternal", true);
		context.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "pnp";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_native_player);
		// Native player libraries must be loaded before the views and the player are used below.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		initView();
		setListener();
		registerReceivers();
		Uri uri = getIntent().getData();
		mIsInternal = getIntent().getBooleanExtra("isInternal", false);
		String title = getIntent().getStringExtra("title");
		boolean isOnLine = getIntent().getBooleanExtra("isOnLine", false);
		// For content URIs, DATA and TITLE are queried. If that yields no cursor, the image DATA
		// column alone is tried, leaving one column, so the intent title is kept. Online sources
		// keep the content URI and only take the title. Any exception clears the URI, so the
		// activity finishes.
		if (uri != null && "content".equals(uri.getScheme())) {
			try {
				Cursor cursor = getContentResolver().query(uri, new String[] {
						MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.TITLE }, null, null, null);
				if (cursor == null) {
					cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null,
							null, null);
				}
				if (cursor != null) {
					cursor.moveToFirst();
					if (!isOnLine) {
						uri = Uri.parse("file://" + cursor.getString(0));
					}
					if (cursor.getColumnCount() > 1)
						title = cursor.getString(1);
					cursor.close();
				}
			} catch (Exception e) {
				LogUtil.e(e);
				uri = null;
			}
		}
		if (uri == null) {
			finish();
		} else {
			// An empty title falls back to the URI path, which setTitle trims to its last segment.
			if (!StringUtil.isNotNull(title)) {
				title = uri.getPath();
			}
			setTitle(title);
			
			mHandler.sendMessage(mHandler.obtainMessage(FLAG_PLAY_VIDEO, uri));
			
			/** send event */
			Analytics.getInstance().event("ploc", "refer:" + getRefer(),
					"seq:" + getReferSeq());
		}
	}

	private void initView() {
		mVideoView = (ExtendIjkVideoView) findViewById(R.id.video_view);
		mVideoView.setOnErrorListener(this);
		mPlayController = (MediaController)findViewById(R.id.ijk_video_controller);
		mVideoView.setMediaController(mPlayController);
		findViewById(R.id.mediacontroller_to_screen).setVisibility(View.INVISIBLE);
		
		hideSystemUI(true);
	}

	private void setTitle(String title) {
		if (!StringUtil.isNull(title)) {
			String name = title;
			// For example "/sdcard/dance/a.mp4" becomes "a.mp4"; a title without a slash is shown
			// as is.
			if (title.contains("/")) {
				name = title.substring(title.lastIndexOf("/") + 1, title.length());
			}
			mPlayController.setFileName(name);
			
			// Pins the overlay visible; the delayed message unpins it after OVERLAY_TIMEOUT (3000
			// ms).
			mPlayController.setAlongShow(true);
			mHandler.sendEmptyMessageDelayed(FLAG_HIDE_TITLE, OVERLAY_TIMEOUT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores only when the screen is on, the video is not playing and a nonzero position was
		// saved. A pause at position 0 stays paused.
		if (mScreenReceiver != null && mScreenReceiver.screenOn && !mVideoView.isPlaying()
				&& mStopDuration != 0) {
			// Turns the stored timestamp into elapsed time, e.g. paused at 10000 ms and resumed at
			// 13000 ms gives 3000.
			mPauseTime = System.currentTimeMillis() - mPauseTime;
			mVideoView.start();
			mVideoView.seekTo(mStopDuration);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPauseTime = System.currentTimeMillis();
		// Read before pause() so the saved position is the one the user left at.
		mStopDuration = mVideoView.getCurrentPosition();
		mVideoView.pause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with registerReceivers in onCreate; the null check covers a receiver that was
		// never created.
		if (mScreenReceiver != null) {
			unregisterReceiver(mScreenReceiver);
		}

	}

	private void registerReceivers() {
		mScreenReceiver = new ScreenReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenReceiver, intentFilter);
	}

	private class ScreenReceiver extends BroadcastReceiver {

		/**
		 * Starts true so a resume works before any screen broadcast arrives.
		 */
		private boolean screenOn = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				screenOn = false;
				// A screen-off pause sets screenOn false, which blocks onResume from restarting
				// until SCREEN_ON is received.
				mVideoView.pause();
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				screenOn = true;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setListener() {
		findViewById(R.id.title_left_back).setOnClickListener(this);

		// One instance serves both callbacks, so the bar flags follow the controller's visibility.
		PlayControllerStatusListener controllerShownListener = new PlayControllerStatusListener();
		mPlayController.setOnShownListener(controllerShownListener);
		mPlayController.setOnHiddenListener(controllerShownListener);

		mVideoView.setOnCompletionListener(new PlayCompletionListener());

		if (SdkLevelUtil.isICSOrLater()) {
			getWindow().getDecorView().findViewById(android.R.id.content)
					.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
						public void onSystemUiVisibilityChange(int visibility) {
							// When the system bars become visible, the controller is shown for
							// OVERLAY_TIMEOUT as well.
							if (mUiVisibility != visibility && visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
								mPlayController.show(OVERLAY_TIMEOUT);
							}
						}
					});
		}
	}

	private class PlayControllerStatusListener implements MediaController.OnShownListener, MediaController.OnHiddenListener {

		@Override
		public void onHidden() {
			hideSystemUI(true);
		}

		@Override
		public void onShown() {
			hideSystemUI(false);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void hideSystemUI(boolean hide) {
		// Set the content to appear under the system bars so that the content
		// doesn't resize when the system bars hide and show.
		if (SdkLevelUtil.isHoneycombOrLater() && DeviceUtil.hasNavBar()) {
			// Nothing is set on devices without a navigation bar or before Honeycomb.
			int uiflags = 0;
			if (!DeviceUtil.hasCombBar() && SdkLevelUtil.isJellyBeanOrLater()) {
				uiflags = uiflags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			}
			// With hide false, only the layout flags stay, so the bars reappear. A combined bar is
			// only dimmed, while other devices hide the navigation bar.
			if (hide) {
				if (DeviceUtil.hasCombBar()) {
					uiflags = uiflags | View.SYSTEM_UI_FLAG_LOW_PROFILE;
				} else {
					// 隐藏Nav Bar
					uiflags = uiflags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}
			}
			mVideoView.setSystemUiVisibility(uiflags);
		}
	}

	class PlayCompletionListener implements OnCompletionListener {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			// Exceptions while building or showing the dialog are logged, so completion never
			// crashes the activity.
			try {
				if (!isFinishing()) {
					if (mIsInternal) {
						finish();
					} else {
						// Reached when isInternal is absent, since it defaults to false. The
						// dialog cannot be cancelled, so one of its two buttons must end it.
						CommonDialog dialog = new CommonDialog(mContext);
						dialog.setTitle("去蛙趣视频看看兴趣视频?");
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setPositiveListener("去看看", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Finishes this player and then opens LaunchActivity.
								finish();
								LaunchActivity.invoke(mContext);
							}
						});

						dialog.setCancelListener("不去了", new OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
						dialog.showDialog();
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back view registers this listener in setListener, so a click closes the player.
		finish();
	}

	/**
	 * 播放错误处理
	 */
	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		CommonUtil.showToast(mContext, "无法播放视频", Toast.LENGTH_SHORT);
		// Shows a short toast and returns false, so the error is not reported as handled.
		return false;
	}
}
