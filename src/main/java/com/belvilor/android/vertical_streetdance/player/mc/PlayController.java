/*
 * A transparent touch layer over the video that turns gestures into volume, brightness and seek
 * changes, with a small indicator for each. onTouchEvent passes events to CommonGestures, whose
 * TouchListener callbacks do the work. onGestureBegin captures the starting brightness, volume and
 * position, the slide callbacks adjust relative to that baseline, and onGestureEnd applies any
 * pending seek, hides the indicators and, unless the gesture was a double tap, toggles the media
 * controls. Hardware volume keys go through dispatchKeyEvent, and MHandler hides indicators
 * through delayed messages. Touch and key events fall back to default handling until setPlayHelper
 * supplies a Player, and are swallowed while the play view is locked.
 */
package com.belvilor.android.vertical_streetdance.player.mc;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.player.CommonGestures;
import com.belvilor.android.vertical_streetdance.player.Player;

import java.text.NumberFormat;

public class PlayController extends RelativeLayout {

	/**
	 * Message codes for MHandler; each one hides a single indicator panel.
	 */
	private static final int MSG_HIDE_OPERATION_VOLLUM = 3000;
	private static final int MSG_HIDE_OPERATION_TIMING = 3001;
	private static final int MSG_HIDE_OPERATION_BRIGHTNESS = 3002;
	private Handler mHandler;
	
	private LinearLayout ll_volume_center;
	private TextView tv_volume_percent;
	private ImageView iv_volume;
	
	private LinearLayout ll_brightness;
	private TextView tv_brightness_percent;
	private ImageView iv_brightness;
	
	private LinearLayout ll_timing;
	private TextView tv_drag_time;
	private ImageView iv_drag_forward;
	private ImageView iv_drag_back;
	
	private Activity mContext;
	
	private AudioManager mAM;
	private int mMaxVolume;
	/**
	 * Baseline stream volume, taken at gesture start or key press, that slides and key steps are
	 * applied to.
	 */
	private int mVolume = 0;
	/**
	 * Seek target built by horizontal slides; it is applied in onGestureEnd only when
	 * mPositionChanged is set.
	 */
	private long mNewPosition;
	private boolean mPositionChanged;
	/**
	 * Baseline window brightness from gesture start, in the 0.01 to 1.0 range.
	 */
	private float mBrightness = 0.01f;
	
	private Player mPlayer;
	private CommonGestures mGestures;
	private CommonGestures.TouchListener mTouchListener = new CommonGestures.TouchListener() {
		
		private int seekPosition;
		
		@Override
		public void onSingleTap() {
			
		}
		
		@Override
		public void onScale(float scaleFactor, int target) {
			
		}
		
		@Override
		public void onRightSlide(float percent) {
			// The slide adds to the baseline from gesture start: with a maximum of 15, percent 0.2
			// and a starting volume of 5, the result is 3 + 5 = 8.
			int vol = (int) (mMaxVolume * percent)+ mVolume;
			setVolume(vol);
		}
		
		@Override
		public void onMidVertical() {
			
		}
		
		@Override
		public void onLongPress() {
			
		}
		
		@Override
		public void onLeftSlide(float percent) {
			// The indicator reads the brightness back from the window, so it shows the clamped
			// value that setBrightness actually applied.
			setBrightness(mBrightness + percent);
			setBrightnessScale(mContext.getWindow().getAttributes().screenBrightness);
		}
		
		@Override
		public void onHorizontalSlide(float percent, boolean isFromLeft) {
			setTimlingScale(percent, isFromLeft);
		}
		
		@Override
		public void onGestureEnd(boolean isDoubleTap) {
			if (mPlayer != null && mPlayer.getPlayView() != null) {
				if (mPositionChanged)
					mPlayer.seekToPos(mNewPosition);
				// The flag is reset after each gesture so a later tap or vertical slide does not
				// repeat the seek.
				mPositionChanged = false;
				ll_brightness.setVisibility(View.GONE);
				ll_volume_center.setVisibility(View.GONE);
				if (!isDoubleTap) {
					// onSingleTap does nothing, so a plain tap toggles the controls from here.
					mPlayer.getPlayView().toggleMediaControlsVisiblity();
				}
			}
		}
		
		@Override
		public void onGestureBegin() {
			mBrightness = mContext.getWindow().getAttributes().screenBrightness;
			if (mAM != null)
				mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
			mNewPosition = mPlayer.getDuration();
			// A negative value such as WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE (-1,
			// follow the system setting), or 0, makes the adjustment start from mid brightness,
			// 0.5.
			if (mBrightness <= 0.00f)
				mBrightness = 0.50f;
			if (mBrightness < 0.01f)
				mBrightness = 0.01f;
			if (mVolume < 0)
				mVolume = 0;
		}
		
		@Override
		public void onDoubleTap() {
			
		}
	};

	public PlayController(Context context) {
		super(context);
		init(context);
	}

	public PlayController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The context is cast to Activity because brightness is changed through its window.
		mContext = (Activity) context;
		mHandler = new MHandler();
		LayoutInflater.from(mContext).inflate(R.layout.include_play_controller, this);
		//Timing
		tv_drag_time = (TextView) findViewById(R.id.tv_drag_time);
		iv_drag_forward = (ImageView) findViewById(R.id.iv_drag_forward);
		iv_drag_back = (ImageView) findViewById(R.id.iv_drag_back);
		ll_timing = (LinearLayout) findViewById(R.id.ll_timing);
		
		//brightness
		tv_brightness_percent = (TextView) findViewById(R.id.tv_brightness_percent);
		iv_brightness = (ImageView) findViewById(R.id.iv_brightness);
		ll_brightness = (LinearLayout) findViewById(R.id.ll_brightness);
		
		//volume
		tv_volume_percent = (TextView) findViewById(R.id.tv_volume_percent);
		iv_volume = (ImageView) findViewById(R.id.iv_volume);
		ll_volume_center = (LinearLayout) findViewById(R.id.ll_volume_center);
		
		mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (mAM != null)
			mMaxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mGestures = new CommonGestures(mContext);
		mGestures.setTouchListener(mTouchListener);
	}

	public void setPlayHelper(Player playHelper) {
		this.mPlayer = playHelper;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mPlayer == null || mPlayer.getPlayView() == null){
			return super.onTouchEvent(event);
		}
		if (mPlayer.getPlayView().isLocked()) {
			return true;
		}
		// Stops parent containers from intercepting the drag once this view has taken it.
		getParent().requestDisallowInterceptTouchEvent(true);
		mGestures.onTouchEvent(event);
		return true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(mPlayer == null || mPlayer.getPlayView() == null){
			return super.dispatchKeyEvent(event);
		}
		if (mPlayer.getPlayView().isLocked()) {
			return true;
		}
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (mAM == null) break;
			// Only the key-down event changes volume; the matching key-up is consumed too, so it
			// is not passed on.
			if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
			mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Each press moves the volume one step from the current stream volume.
			int sign = keyCode == KeyEvent.KEYCODE_VOLUME_UP?1:-1;
			setVolume(mVolume + sign);
			mHandler.removeMessages(MSG_HIDE_OPERATION_VOLLUM);
			// Removing the message first restarts the one-second hide timer on every press, so the
			// indicator stays up while keys are repeated.
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION_VOLLUM, 1000);
			return true;
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void setVolume(int volume){
		try {
			// The value is clamped to 0..mMaxVolume, so a request of 20 with a maximum of 15 sets
			// 15 and shows 100%.
			if (volume > mMaxVolume) {
				volume = mMaxVolume;
			} else if (volume < 0) {
				volume = 0;
			}
			if(mAM != null){
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				setVolumeScale((float)volume / mMaxVolume);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	private void setVolumeScale(float percent) {
		ll_timing.setVisibility(View.GONE);
		ll_brightness.setVisibility(View.GONE);
		ll_volume_center.setVisibility(View.VISIBLE);
		tv_volume_percent.setText(coverPercent(percent));
		if (percent == 0) {
			// The mute icon is shown only when the volume is exactly 0.
			iv_volume.setImageResource(R.drawable.bg_player_mute);
		} else {
			iv_volume.setImageResource(R.drawable.bg_player_volume);
		}
	}

	
	/**
	 * Brightness is clamped to 0.01..1.0, so the window is never set fully dark.
	 */
	private void setBrightness(float brightness) {
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		if (lp.screenBrightness > 1.0f) {
			lp.screenBrightness = 1.0f;
		} else if (lp.screenBrightness < 0.01f) {
			lp.screenBrightness = (0.01f);
		}
		mContext.getWindow().setAttributes(lp);
	}
	
	private void setBrightnessScale(float percent) {
		ll_timing.setVisibility(View.GONE);
		ll_volume_center.setVisibility(View.GONE);
		ll_brightness.setVisibility(View.VISIBLE);
		tv_brightness_percent.setText(coverPercent(percent));
		if (percent <= 0.01f) {
			iv_brightness.setImageResource(R.drawable.bg_player_darkness);
		} else {
			iv_brightness.setImageResource(R.drawable.bg_player_brightness);
		}
	}
	
	/**
	 * offset is a fraction of the whole duration added to the current position. With duration
	 * 600000 ms, offset 0.1 and position 120000 ms, the target is 180000 ms. Only targets past the
	 * end are rejected, and a rejected target leaves the previous one in place.
	 */
	private void setTimlingScale(float offset, boolean isFromLeft) {
		if (mPlayer == null) {
			return;
		}
		long duration = mPlayer.getDuration();
		long curPos = mPlayer.getCurrentPosition();
		long position = (long) (duration * offset) + curPos;
		if (position > duration) {
			return;
		}
		mNewPosition = position;
		mPositionChanged = true;
		ll_brightness.setVisibility(View.GONE);
		ll_volume_center.setVisibility(View.GONE);
		ll_timing.setVisibility(View.VISIBLE);
		// The label shows 0 while playback is at position 0; otherwise it shows the target's
		// absolute value.
		tv_drag_time.setText(StringUtil.generateTime(Math.abs(curPos == 0 ? 0 : position)));
		iv_drag_back.setVisibility(isFromLeft ? View.GONE : View.VISIBLE);
		iv_drag_forward.setVisibility(isFromLeft ? View.VISIBLE : View.GONE);
		mHandler.removeMessages(MSG_HIDE_OPERATION_TIMING);
		// The timing panel disappears 500 ms after the last slide update.
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION_TIMING, 500);
	}
	
	/**
	 * Uses the default locale's percent style, so 0.456 becomes something like "46%".
	 */
	private String coverPercent(float percent) {
		NumberFormat instance = NumberFormat.getPercentInstance();
		instance.setMaximumFractionDigits(0); // 百分比不保留小数
		return instance.format(percent);
	}
	
	/**
	 * Created in init, it is bound to the Looper of the thread that builds the view.
	 */
	private class MHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_OPERATION_VOLLUM:
				ll_volume_center.setVisibility(View.GONE);
				break;
			case MSG_HIDE_OPERATION_TIMING:
				ll_timing.setVisibility(View.GONE);
				break;
			case MSG_HIDE_OPERATION_BRIGHTNESS:
				ll_brightness.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		
	}
}
