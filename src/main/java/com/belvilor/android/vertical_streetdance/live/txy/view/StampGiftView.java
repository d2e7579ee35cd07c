/*
 * Plays a stamp gift received in a message. A shared stamp icon is placed at the message's point
 * and pulsed, and the gift image is then placed beside that point. The gift image is removed after
 * the message's duration. The message's point is stored as screen fractions and multiplied by the
 * screen size here. The whole view is dismissed 10 seconds after the most recent message.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.view.AbsLiveFragmentChildView;

public class StampGiftView extends AbsLiveFragmentChildView {

	/**
	 * One icon for all messages; a new message moves it and restarts its animation.
	 */
	private ImageView stampAnimView;
	private int screenWidth, screenHeight;

	public StampGiftView(Context context) {
		super(context);
		addStampView();
		screenWidth = ScreenUtil.getScreenWidth(context);
		screenHeight = ScreenUtil.getScreenHeight(context);
	}

	public StampGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addStampView();
		screenWidth = ScreenUtil.getScreenWidth(context);
		screenHeight = ScreenUtil.getScreenHeight(context);
	}

	public StampGiftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addStampView();
		screenWidth = ScreenUtil.getScreenWidth(context);
		screenHeight = ScreenUtil.getScreenHeight(context);
	}

	private void addStampView() {
		stampAnimView = new ImageView(getContext());
		stampAnimView.setImageResource(R.drawable.ic_live_stamp);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stampAnimView.setLayoutParams(lp);
		addView(stampAnimView);
	}

	/**
	 * 收到贴图消息后展示贴图
	 */
	@Override
	public void showGift(ImExtUserInfo info) {
		// Removing the pending task before posting it again restarts the 10-second dismiss timer
		// on each message.
		removeCallbacks(dismissTaskCallback);
		postDelayed(dismissTaskCallback, 10000);

		// The view adds itself to the activity only when not already showing and the activity is
		// not finishing.
		if(!isShowing() && mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
			isShowing = true;
			mAvLiveActivity.addFragmentChildView(this);
		}
		ImageView iv = new ImageView(getContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(getContext(), 80), ScreenUtil.dip2px(getContext(), 80));
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoaderUtil.loadImage(info.giftPic, iv);
		if(info.pointList != null && !info.pointList.isEmpty()){
			// Places the icon 30dp up and left of the point; for example, x 0.317 on a 1080px
			// screen gives 342.36, minus 90px at density 3 gives 252.36.
			ViewHelper.setX(stampAnimView, info.pointList.get(0).x * screenWidth - ScreenUtil.dip2px(mAvLiveActivity, 30));
			ViewHelper.setY(stampAnimView, info.pointList.get(0).y * screenHeight - ScreenUtil.dip2px(mAvLiveActivity, 30));
			stampAnimView.setVisibility(View.VISIBLE);
			// The point itself, without the 30dp shift, is passed in pixels for placing the gift
			// image.
			startStampAnim(stampAnimView, iv, (int)(info.pointList.get(0).x * screenWidth), (int)(info.pointList.get(0).y * screenHeight));
			// The image is taken out after lastDuration milliseconds; without points it is never
			// added, and only the dismiss timer was reset.
			postDelayed(new StopRunnable(iv), info.lastDuration);
		}
	}

	/**
	 * Hides and removes one gift image, so stamps from earlier messages go on their own schedule.
	 */
	final class StopRunnable implements Runnable {

		private View view;

		StopRunnable(View v){
			this.view = v;
		}

		@Override
		public void run() {
			view.setVisibility(GONE);
			removeView(view);
		}
	}
	
	private Runnable dismissTaskCallback = new Runnable() {

		@Override
		public void run() {
			stop();
		}
	};

	private void startStampAnim(View view, final View stamp, final int x, final int y){

		// Both axes scale together over 800ms through 1, 0.8 and 1.1.
		final AnimatorSet stampScaleAnim = new AnimatorSet();
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX",
				1f, 0.8f, 1.1f);
		animatorX.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorX.setDuration(800);

		ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY",
				1f, 0.8f, 1.1f);
		animatorY.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorY.setDuration(800);

		stampScaleAnim.play(animatorX).with(animatorY);
		stampScaleAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The gift image is added only when the pulse ends, 10dp right of and below the
				// point; the icon becomes INVISIBLE and keeps its place.
				addView(stamp);
				ViewHelper.setX(stamp, x + ScreenUtil.dip2px(mAvLiveActivity, 10));
				ViewHelper.setY(stamp, y + ScreenUtil.dip2px(mAvLiveActivity, 10));
				stampAnimView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		stampScaleAnim.start();
	}

	@Override
	public void recycle() {

	}
}
