/*
 * Builds a tip line and a round hold-to-talk button in code and drives one recording from the
 * button's touch events. ACTION_DOWN asks the listener, starts LiveRecorderUtil and posts mTick,
 * which reposts itself every 200 ms to refresh the elapsed seconds until the gift's limit ends it.
 * stopRecording is the single exit for release, cancel, time-out and detach: it resets state,
 * stops the recorder and, when asked to send, wraps the recorded file in a TIMSoundElem inside a
 * new TIMMessage for the listener. The isRecording flag lets only the first of these triggers act.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.im.utils.LiveRecorderUtil;
import com.belvilor.android.vertical_streetdance.live.model.VoiceGift;

/**
 * Hold-to-talk button of the voice gift: recording runs while the button is held (if the listener
 * allows it) and stops at the gift's longest time (maxTime, seconds); letting go on the button
 * hands the recording on as a voice message, letting go elsewhere drops it, and less than a second
 * is refused.
 */
public class ImVoiceSendingView extends LinearLayout implements View.OnTouchListener {

	private TextView mTipTv;
	private TextView mRecordBtn;
	private VoiceMsgListener mListener;
	private VoiceGift mVoiceGift;
	/**
	 * True between an accepted ACTION_DOWN and the next stopRecording; it turns repeated stops
	 * into no-ops and decides whether move events are consumed.
	 */
	private boolean isRecording;
	private long mStartTime;
	/**
	 * Bound to the main looper, so mTick updates the tip on the UI thread; removeCallbacks in
	 * stopRecording needs this same handler instance.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long elapsed = System.currentTimeMillis() - mStartTime;
			// maxTime is in seconds and elapsed in milliseconds, hence the factor 1000: with
			// maxTime 15, a tick at 15100 ms stops and sends. No gift, or a maxTime of 0 or less,
			// means no limit.
			if (mVoiceGift != null && mVoiceGift.maxTime > 0 && elapsed >= mVoiceGift.maxTime * 1000) {
				stopRecording(true);
			} else {
				// Whole seconds only, so 2950 ms shows as 2.
				mTipTv.setText("正在录音 " + elapsed / 1000 + "\"，松开发送，移开取消");
				mHandler.postDelayed(this, 200);
			}
		}
	};

	public ImVoiceSendingView(Context context) {
		super(context);
		init();
	}

	public ImVoiceSendingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mTipTv = new TextView(getContext());
		mTipTv.setTextColor(Color.parseColor("#999999"));
		mTipTv.setTextSize(13);
		addView(mTipTv);
		mRecordBtn = new TextView(getContext());
		mRecordBtn.setText("按住 说话");
		mRecordBtn.setTextColor(Color.WHITE);
		mRecordBtn.setGravity(Gravity.CENTER);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(Color.parseColor("#0099FF"));
		mRecordBtn.setBackgroundDrawable(circle);
		int size = ScreenUtil.dip2px(getContext(), 80);
		LayoutParams lp = new LayoutParams(size, size);
		lp.topMargin = ScreenUtil.dip2px(getContext(), 10);
		addView(mRecordBtn, lp);
		mRecordBtn.setOnTouchListener(this);
		showIdleTip();
	}

	public void setVoiceMsgListener(VoiceMsgListener listener) {
		mListener = listener;
	}

	public void setVoiceGiftInfo(VoiceGift voiceGift) {
		mVoiceGift = voiceGift;
		showIdleTip();
	}

	private void showIdleTip() {
		mTipTv.setText(mVoiceGift == null ? "按住按钮录音" : "按住按钮录音，每条" + mVoiceGift.wadiamond + "蛙钻");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false leaves the gesture unhandled, and nothing is recorded.
				if (mListener == null || !mListener.canRecording()) {
					return false;
				}
				isRecording = true;
				mStartTime = System.currentTimeMillis();
				mRecordBtn.setPressed(true);
				LiveRecorderUtil.getInstance().startRecording();
				mHandler.post(mTick);
				return true;
			case MotionEvent.ACTION_UP:
				// The release counts as inside only within the button's own local bounds; a lift
				// at y = -30, above the button, is outside and drops the recording.
				boolean inside = event.getX() >= 0 && event.getX() <= v.getWidth() && event.getY() >= 0 && event.getY() <= v.getHeight();
				stopRecording(inside);
				return true;
			case MotionEvent.ACTION_CANCEL:
				stopRecording(false);
				return true;
			default:
				// Moves and other events are consumed only while a recording runs.
				return isRecording;
		}
	}

	private void stopRecording(boolean send) {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		mRecordBtn.setPressed(false);
		mHandler.removeCallbacks(mTick);
		LiveRecorderUtil recorder = LiveRecorderUtil.getInstance();
		recorder.stopRecording();
		showIdleTip();
		if (!send) {
			return;
		}
		// A getTimeInterval below 1 is refused with a toast. The recorder has already been
		// stopped, and no message is built.
		if (recorder.getTimeInterval() < 1) {
			CommonUtil.showToast("录音时间太短");
			return;
		}
		// The duration given to the sound element and to the listener comes from
		// getUpTimeInterval, not from the value just checked.
		long second = recorder.getUpTimeInterval();
		TIMSoundElem soundElem = new TIMSoundElem();
		soundElem.setPath(recorder.getFilePath());
		soundElem.setDuration(second);
		TIMMessage msg = new TIMMessage();
		msg.addElement(soundElem);
		if (mListener != null) {
			mListener.sendVoiceMsg(second, msg);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching mid-recording stops the recorder and the tick without sending; when idle, the
		// guard makes this a no-op.
		stopRecording(false);
	}

	public interface VoiceMsgListener {
		/** False refuses to start (not logged in, muted, too few wadiamonds...). */
		boolean canRecording();

		void sendVoiceMsg(long second, TIMMessage timMessage);
	}
}
