/*
 * Video view that reports start and pause to two optional listeners and, inside PlayActivity,
 * swallows touches while the player's play view is locked. Each listener is held in a single
 * field, so setting one replaces the last, and passing null turns it off.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belvilor.android.vertical_streetdance.ui.PlayActivity;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public class ExtendIjkVideoView extends IjkVideoView {

	private OnPlayStateListener mOnPlayStateListener;//播放状态监听
	private OnStartPauseListener mOnStartPauseListener;

	public ExtendIjkVideoView(Context context) {
		super(context);
	}

	public ExtendIjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ExtendIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A locked play view makes this return true before super runs, so the base ignores the
		// touch.
		if (getContext() instanceof PlayActivity && ((PlayActivity) getContext()).mPlayer != null && ((PlayActivity) getContext()).mPlayer.getPlayView() != null) {
			return (((PlayActivity) getContext()).mPlayer.getPlayView().isLocked() || super.onTouchEvent(event));
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void start() {
		// The start-pause listener hears before the base starts playback and the play-state
		// listener after it, with true; pause keeps the same order and passes false.
		if (mOnStartPauseListener != null) {
			mOnStartPauseListener.onPlayStart();
		}
		super.start();
		if (mOnPlayStateListener != null) {
			mOnPlayStateListener.onStateChanged(true);
		}
	}

	@Override
	public void pause() {
		if (mOnStartPauseListener != null) {
			mOnStartPauseListener.onPlayPause();
		}
		super.pause();
		if (mOnPlayStateListener != null) {
			mOnPlayStateListener.onStateChanged(false);
		}
	}
	public void setOnPlayStateListener(OnPlayStateListener l) {
		this.mOnPlayStateListener = l;
	}

	public void setOnStartPauseListener(OnStartPauseListener l){
		this.mOnStartPauseListener = l;
	}

	public interface OnPlayStateListener {
		void onStateChanged(boolean isPlaying);
	}

	public interface OnStartPauseListener{
		void onPlayPause();
		void onPlayStart();
	}
}
