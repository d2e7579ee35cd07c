/*
 * Extends the IjkVideoView player to report play and pause to two optional listeners and to pick
 * its render type by SDK level. start and pause each notify the start/pause listener before
 * delegating to the player, then notify the state listener after it. So the first listener can
 * react beforehand, while the second sees the change once the player call has returned. Either
 * listener may be null.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public class SnapIjkVideoView extends IjkVideoView {
	
	private OnStartPauseListener mOnStartPauseListener;
	private OnPlayStateListener mOnPlayStateListener;

	/**
	 * Tells lint that this three-argument constructor targets API 11.
	 */
	@TargetApi(11)
	public SnapIjkVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SnapIjkVideoView(Context context) {
		super(context);
	}

	public SnapIjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// render type 2 on ICS and later, otherwise 1
	@Override
	public int getCurrentRenderType() {
		return SdkLevelUtil.isICSOrLater() ? 2 : 1;
	}
	
	@Override
	public void start() {
		if(null != mOnStartPauseListener){
			mOnStartPauseListener.onPlayStart();
		}
		super.start();
		if(null != mOnPlayStateListener){
			mOnPlayStateListener.onStateChanged(true);
		}
	}

	@Override
	public void pause() {
		if(null != mOnStartPauseListener){
			mOnStartPauseListener.onPlayPause();
		}
		super.pause();
		if(null != mOnPlayStateListener){
			mOnPlayStateListener.onStateChanged(false);
		}
	}

	public interface OnStartPauseListener{
		void onPlayStart();
		void onPlayPause();
	}

	public void setOnStartPauseListener(OnStartPauseListener l){
		this.mOnStartPauseListener = l;
	}
	
	public interface OnPlayStateListener{
		void onStateChanged(boolean isPlaying);
	}
	
	public void setOnPlayStateListener(OnPlayStateListener l){
		this.mOnPlayStateListener = l;
	}
}
