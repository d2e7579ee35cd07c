/*
 * Shows a loading overlay for a live stream: a spinner turning endlessly and a cover picture.
 * setData starts one full turn per second and loads the cover from thumbnailUrl, falling back to
 * imageUrl. With a null live or neither URL, the cover keeps whatever it showed before.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;

public class LiveLoadingView extends RelativeLayout implements View.OnClickListener {

	private ImageView mLoadingView;
	private ImageView mCoverView;

	public LiveLoadingView(Context context) {
		super(context);
		initView();
	}

	public LiveLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LiveLoadingView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.live_loading_view, this);
		mLoadingView = (ImageView) findViewById(R.id.loading_view);
		mCoverView = (ImageView) findViewById(R.id.cover_view);
		// setOnClickListener also makes the view clickable, so taps on the overlay go to the empty
		// onClick instead of reaching views behind it.
		setOnClickListener(this);
	}
	
	public void setData(Live live) {
		// The pivot is at half the spinner's width and height, so it turns in place.
		RotateAnimation ra = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(RotateAnimation.INFINITE);
		ra.setDuration(1000);
		// startAnimation replaces any animation already running, so repeated setData calls do not
		// stack rotations.
		mLoadingView.startAnimation(ra);
		
		if (live != null && StringUtil.isNotNull(live.thumbnailUrl)) {
			ImageLoaderUtil.loadImage(live.thumbnailUrl, mCoverView, R.drawable.transparent);
		} else if (live != null && StringUtil.isNotNull(live.imageUrl)) {
			ImageLoaderUtil.loadImage(live.imageUrl, mCoverView, R.drawable.transparent);
		}
	}

	@Override
	public void onClick(View v) {
		
	}

}
