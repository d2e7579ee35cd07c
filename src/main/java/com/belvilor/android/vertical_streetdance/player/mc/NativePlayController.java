/*
 * A control bar laid over the video that shows the title, a play/pause button, elapsed and total
 * time, a seek bar and an orientation button, and hides itself after a timeout. show(int) makes
 * the bar visible, queues a SHOW_PROGRESS tick on NativeHandler and schedules FADE_OUT. Each tick
 * reads position and duration from the NativePlayer, maps them onto the seek bar and re-queues
 * itself while the bar is showing and not being dragged. hide() cancels the ticks. The
 * constructors need a PlayActivity as context, and listeners are attached only when
 * setNativePlayer is called.
 */
package com.belvilor.android.vertical_streetdance.player.mc;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.components.WeakHandler;
import com.belvilor.android.vertical_streetdance.player.NativePlayer;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;

public class NativePlayController extends RelativeLayout implements View.OnClickListener{

	private PlayActivity mPlayActivity;

	private NativePlayer mNativePlayer;

	private TextView mVideoTitle, mCurrentTime, mEndTime;

	private ImageButton mPauseButton, mScreenBtn;

	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	/**
	 * Milliseconds the bar stays up after show() before FADE_OUT hides it.
	 */
	private static final int sDefaultTimeout = 3000;
	private RelativeLayout mPlayController;
	/**
	 * Last duration read by setProgress. Seek-bar drags turn progress back into a time with it, so
	 * until the first tick it is 0 and a drag would target 0.
	 */
	private long mDuration;
	/**
	 * True while the user holds the seek thumb; setProgress then returns early and the tick loop
	 * stops re-queuing itself.
	 */
	private boolean mDragging;
	private SeekBar mSeekBar;
	private NativeHandler mHandler;
	private boolean mShowing;

	public NativePlayController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context is cast, so anything other than a PlayActivity makes construction throw
		// ClassCastException.
		mPlayActivity = ((PlayActivity)getContext());
		inflate(mPlayActivity, R.layout.include_native_play_controller, this);		
		mPlayController = (RelativeLayout) findViewById(R.id.rlayout_controler);
		mVideoTitle = (TextView) findViewById(R.id.video_file_name);
		mPauseButton = (ImageButton) findViewById(R.id.btn_play_pause);
		mCurrentTime = (TextView) findViewById(R.id.tv_time_current);
		mEndTime = (TextView) findViewById(R.id.tv_time_total);		
		mScreenBtn = (ImageButton) findViewById(R.id.btn_to_screen);
		mSeekBar = (SeekBar) findViewById(R.id.controller_seekbar);
		// The seek bar counts in thousandths of the duration, so progress 500 means halfway.
		mSeekBar.setMax(1000);
		mHandler = new NativeHandler(mPlayActivity);
	}

	public NativePlayController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPlayActivity = ((PlayActivity)getContext());
		inflate(mPlayActivity, R.layout.include_native_play_controller, this);			
		mPlayController = (RelativeLayout) findViewById(R.id.rlayout_controler);
		mVideoTitle = (TextView) findViewById(R.id.video_file_name);
		mPauseButton = (ImageButton) findViewById(R.id.btn_play_pause);
		mCurrentTime = (TextView) findViewById(R.id.tv_time_current);
		mEndTime = (TextView) findViewById(R.id.tv_time_total);		
		mScreenBtn = (ImageButton) findViewById(R.id.btn_to_screen);
		mSeekBar = (SeekBar) findViewById(R.id.controller_seekbar);
		mSeekBar.setMax(1000);
		mHandler = new NativeHandler(mPlayActivity);
	}

	public NativePlayController(Context context) {
		super(context);
		mPlayActivity = ((PlayActivity)getContext());
		inflate(mPlayActivity, R.layout.include_native_play_controller, this);	
		mPlayController = (RelativeLayout) findViewById(R.id.rlayout_controler);
		mVideoTitle = (TextView) findViewById(R.id.video_file_name);
		mPauseButton = (ImageButton) findViewById(R.id.btn_play_pause);
		mCurrentTime = (TextView) findViewById(R.id.tv_time_current);
		mEndTime = (TextView) findViewById(R.id.tv_time_total);		
		mScreenBtn = (ImageButton) findViewById(R.id.btn_to_screen);
		mSeekBar = (SeekBar) findViewById(R.id.controller_seekbar);
		mSeekBar.setMax(1000);
		mHandler = new NativeHandler(mPlayActivity);
	}

	/**
	 * Called only from setNativePlayer, so the orientation button, which dereferences
	 * mNativePlayer, cannot fire before a player exists.
	 */
	private void setListener() {
		mVideoTitle.setOnClickListener(this);
		mPauseButton.setOnClickListener(this);
		mScreenBtn.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
	}

	public void setNativePlayer(NativePlayer nativePlayer) {
		mNativePlayer = nativePlayer;
		setListener();
	}

	public void toggleMediaControlsVisibility() {
		if (mShowing) {
			hide();
		} else {
			show(sDefaultTimeout);
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the title acts like the back key.
		if (v == mVideoTitle) {
			mPlayActivity.onBackPressed();
		} else if (v == mPauseButton) {
			onPauseStartClick();
			// Restarts the auto-hide timeout so the bar stays up after a button press.
			show(sDefaultTimeout);
		} else if (v == mScreenBtn){
			// Portrait switches to landscape and any other mode switches to portrait, so the
			// button toggles between the two.
			if (mPlayActivity.getPlayMode() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mNativePlayer.getPlayView().switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, false);
				mNativePlayer.getPlayView().analyticsScreenSwitch(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, true);
			} else {
				mNativePlayer.getPlayView().switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
				mNativePlayer.getPlayView().analyticsScreenSwitch(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
			}
		}
	}

	private void onPauseStartClick() {
		if (mNativePlayer != null) {
			if (mNativePlayer.isPlaying()) {
				mNativePlayer.pause();
			} else {
				mNativePlayer.continuePlay();
			}
		}
		updatePausePlay();	
	}

	/**
	 * Handles both FADE_OUT and the self-repeating SHOW_PROGRESS tick, with PlayActivity passed to
	 * WeakHandler as owner.
	 */
	private class NativeHandler extends WeakHandler<PlayActivity>{

		public NativeHandler(PlayActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case SHOW_PROGRESS:
				pos = setProgress();
				if (!mDragging && mShowing) {
					msg = obtainMessage(SHOW_PROGRESS);
					// The delay aligns the next tick to the next whole second of playback. For
					// example, at position 4300 ms it waits 1000 - 300 = 700 ms, so the next
					// update lands at about 5000 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;
			}
		}

	}

	/**
	 * Returns the current position in ms, or 0 when there is no player or a drag is in progress;
	 * it also caches the duration in mDuration.
	 */
	private long setProgress() {
		if (mNativePlayer == null || mDragging) {
			return 0;
		}
		long position = mNativePlayer.getCurrentPosition();
		long duration = mNativePlayer.getDuration();
		if (mSeekBar != null) {
			if (duration > 0) {
				// Multiplying before dividing keeps integer precision: position 30000 with
				// duration 120000 gives 30000000 / 120000 = 250. A duration of 0 or less skips
				// this step and avoids the division by zero.
				long pos = 1000L * position / duration;
				mSeekBar.setProgress((int) pos);
			}
		}
		mDuration = duration;
		if (mEndTime != null && mDuration > 0) {
			mEndTime.setText(StringUtil.generateTime(mDuration));
		}
		if (mCurrentTime != null) {
			mCurrentTime.setText(StringUtil.generateTime(position));
		}

		return position;
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mDragging = true;
			// 3600000 ms is one hour, which in practice keeps the bar visible for the whole drag.
			show(3600000);
			// Stops pending ticks so they don't move the thumb under the user's finger.
			mHandler.removeMessages(SHOW_PROGRESS);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromuser) {
			if (!fromuser) {
				return ;
			}
			// Only previews the time; for example, mDuration 120000 at progress 250 shows 30000
			// ms. The actual seek waits until release.
			long newposition = (mDuration * progress) / 1000L;
			String time = StringUtil.generateTime(newposition);
			if (mCurrentTime != null) {
				mCurrentTime.setText(time);
			}			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mNativePlayer != null) {
				mNativePlayer.seekToNewPos((mDuration * seekBar.getProgress()) / 1000L);
			}
			show(sDefaultTimeout);
			// show() just queued an immediate tick, so it is dropped and the loop restarts one
			// second later, after dragging is cleared, giving the player time to reach the new
			// position.
			mHandler.removeMessages(SHOW_PROGRESS);
			mDragging = false;
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
		}
	};

	public void setVideoTitle (String title) {
		mVideoTitle.setText(title);
	}

	public void onCompletion() {
		// Fills the bar to its maximum of 1000 when playback ends.
		mSeekBar.setProgress(1000);
	}

	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * A timeout of 0 skips scheduling and leaves any already-pending FADE_OUT untouched.
	 */
	private void show(int timeout) {
		if (!mShowing) {			
			if (mPauseButton != null) {
				mPauseButton.requestFocus();
			}
			mPlayController.setVisibility(View.VISIBLE);
			mShowing = true;
		}
		updatePausePlay();
		//cause the progress bar to be updated
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
		}
	}

	/**
	 * Cancelling the ticks first ensures no tick repaints the bar after it is hidden.
	 */
	public void hide() {
		try {
			mHandler.removeMessages(SHOW_PROGRESS);
			mPlayController.setVisibility(View.GONE);
		} catch (IllegalArgumentException exc) {
			exc.printStackTrace();
		}
		mShowing = false;
	}

	/**
	 * Image level 0 is used while playing and level 1 while paused, so the icon follows the player
	 * state rather than the last click.
	 */
	private void updatePausePlay() {
		if (mPauseButton == null || mNativePlayer == null) {
			return ;
		}
		if (mNativePlayer.isPlaying()) {
			mPauseButton.setImageLevel(0);
		} else {
			mPauseButton.setImageLevel(1);
		}
	}

}
