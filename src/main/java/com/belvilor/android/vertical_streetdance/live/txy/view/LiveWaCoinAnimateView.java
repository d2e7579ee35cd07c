/*
 * Plays coin animations over a live screen by adding short-lived copies of the template children
 * in its inflated layout. Each copy takes its template's layout params, is moved, scaled and faded
 * by an AnimatorSet, and removes itself when the set ends. startStarAnimate can chain a delayed
 * receive animation. startAnchorAnimate chains the count-label animation once its coin copy
 * finishes. A Handler shows an "x" + count label for one second, and each new count restarts that
 * second. The mShowSoftInput flag from updateTopWaCoinAnimateView suppresses the receive and
 * anchor animations, and seLiveAttendView must run before startAnchorAnimate because the count
 * animation reads positions from those views.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.liveinterface.SimpleAnimationListener;

public class LiveWaCoinAnimateView extends RelativeLayout {

	private ImageView mSendView;
	private ImageView mReceiveView;
	private TextView mSendTotalWaCoinView;
	private TextView mSendWaCoinCountView;
	private ImageView mAnchorWaCoinView;
	private TextView mAnchorCoinCountView;
	private LinearLayout mMyWaCoinLayout;
	private ImageView mStarView;

	/**
	 * When true, startReceiveAnimate and startAnchorAnimate do not run; it changes only through
	 * updateTopWaCoinAnimateView.
	 */
	private boolean mShowSoftInput;
	private Animation rotateScaleAnimate;
	private Animation mSlideOutTopAnimate;

	public LiveWaCoinAnimateView(Context context) {
		super(context);
		init();
	}

	public LiveWaCoinAnimateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The layout is inflated into this view, so the lookups below find its children. Most of
		// them serve only as sources of layout params and positions for the temporary copies.
		LayoutInflater.from(getContext()).inflate(R.layout.live_wabi_coin_view, this);
		mSendView = (ImageView) findViewById(R.id.img_send_wacoin);
		mReceiveView = (ImageView) findViewById(R.id.img_receive_wabicoin);
		mSendTotalWaCoinView = (TextView) findViewById(R.id.tv_send_total_wacoin);
		mSendWaCoinCountView = (TextView) findViewById(R.id.tv_send_one_wacoin);
		mAnchorWaCoinView = (ImageView) findViewById(R.id.img_anchor_wabicoin);
		mAnchorCoinCountView = (TextView) findViewById(R.id.tv_anchor_wabi_count);
		mMyWaCoinLayout = (LinearLayout) findViewById(R.id.llayout_wacoin_animate);
		mStarView = (ImageView) findViewById(R.id.v_star);
		rotateScaleAnimate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_scale_animation);
		mSlideOutTopAnimate = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
	}

	public final static int SHOW_WACOIN_VIEW = 0X01;
	public final static int HIDE_WACOIN_VIEW = 0X02;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the view, so both
	 * messages run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_WACOIN_VIEW:
					// Clearing the pending hide before scheduling a new one keeps the label up
					// during rapid sends: calls at 0 ms and 600 ms hide it at 1600 ms, not at 1000
					// ms.
					removeMessages(HIDE_WACOIN_VIEW);
					mSendTotalWaCoinView.clearAnimation();
					mSendTotalWaCoinView.setVisibility(View.VISIBLE);
					// msg.obj is the boxed int posted by startSendWaCoinCountAnimate, so a count
					// of 5 shows "x5".
					mSendTotalWaCoinView.setText("x" + msg.obj);
					sendEmptyMessageDelayed(HIDE_WACOIN_VIEW, 1000);
					break;
				case HIDE_WACOIN_VIEW:
					mSendTotalWaCoinView.setVisibility(View.GONE);
					mSendTotalWaCoinView.setAnimation(mSlideOutTopAnimate);
					break;
				default:
					break;
			}
		}
	};

	public void startSendWaCoinCountAnimate(int count) {
		mHandler.sendMessage(mHandler.obtainMessage(SHOW_WACOIN_VIEW, count));
	}

	public void startStarAnimate() {
		final ImageView sendViewTemp = new ImageView(getContext());
		sendViewTemp.setImageResource(R.drawable.ic_big_wacoin);
		sendViewTemp.setLayoutParams(mSendView.getLayoutParams());
		addView(sendViewTemp);
		// The copy moves up by its template's top offset, which puts it at this layout's top edge.
		// With a top of 300 px it goes from 0 to -300; before layout, getTop() is 0 and the copy
		// does not move.
		ObjectAnimator sendTranAnim = ObjectAnimator.ofFloat(sendViewTemp, "translationY", 0, -mSendView.getTop());
		ObjectAnimator sendScaleX = ObjectAnimator.ofFloat(sendViewTemp, "scaleX", 1, 2);
		ObjectAnimator sendScaleY = ObjectAnimator.ofFloat(sendViewTemp, "scaleY", 1, 2);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(sendViewTemp, "alpha", 1, 0);

		sendTranAnim.setDuration(500);
		sendScaleX.setDuration(500);
		sendScaleY.setDuration(500);
		alphaAnim.setDuration(500);

		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new DecelerateInterpolator());
		// All four animators run together for 500 ms under one decelerate curve.
		set.play(sendTranAnim).with(sendScaleX).with(sendScaleY).with(alphaAnim);
		set.addListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the copy at the end keeps repeated calls from piling extra children
				// into the layout.
				removeView(sendViewTemp);
			}
		});
		set.start();
		if (!mShowSoftInput) {
			// The receive set starts now, but its 600 ms start delay makes it begin after this 500
			// ms send animation has ended.
			startReceiveAnimate();
		}
	}

	private void startReceiveAnimate() {
		final ImageView receiveViewTemp = new ImageView(getContext());
		receiveViewTemp.setImageResource(R.drawable.ic_small_waqucoin);
		receiveViewTemp.setLayoutParams(mReceiveView.getLayoutParams());
		addView(receiveViewTemp);
		LogUtil.d("----->startReceiveAnimate(), mReceiveView.getTop() : " + mReceiveView.getTop());
		// This runs opposite to the send path: the copy starts above by its template's top offset
		// and drops to the template's place while it shrinks to 0.4.
		ObjectAnimator receiveTranAnim = ObjectAnimator.ofFloat(receiveViewTemp, "translationY", -mReceiveView.getTop(), 0);
		ObjectAnimator sendScaleX = ObjectAnimator.ofFloat(receiveViewTemp, "scaleX", 1, 0.4f);
		ObjectAnimator sendScaleY = ObjectAnimator.ofFloat(receiveViewTemp, "scaleY", 1, 0.4f);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(receiveViewTemp, "alpha", 1, 0.4f);

		receiveTranAnim.setDuration(200);
		sendScaleX.setDuration(200);
		sendScaleY.setDuration(200);
		alphaAnim.setDuration(200);

		AnimatorSet set = new AnimatorSet();
		set.play(receiveTranAnim).with(sendScaleX).with(sendScaleY).with(alphaAnim);
		set.setStartDelay(600);
		set.addListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				removeView(receiveViewTemp);
			}
		});
		set.start();
	}

	public void startAnchorAnimate(final long diffValue) {
		if (!mShowSoftInput) {
			final ImageView anchorWaCoinView = new ImageView(getContext());
			anchorWaCoinView.setImageResource(R.drawable.ic_small_waqucoin);
			anchorWaCoinView.setLayoutParams(mAnchorWaCoinView.getLayoutParams());
			addView(anchorWaCoinView);
			LogUtil.d("----->startAnchorAnimate(), mAnchorWabiView.getTop() : " + mAnchorWaCoinView.getTop());
			// The copy starts a full template height above the layout's top edge. With top 200 and
			// height 40 it moves from -240 to 0.
			ObjectAnimator receiveTranAnim = ObjectAnimator.ofFloat(anchorWaCoinView, "translationY", -(mAnchorWaCoinView.getTop() + mAnchorWaCoinView.getHeight()), 0);
			ObjectAnimator sendScaleX = ObjectAnimator.ofFloat(anchorWaCoinView, "scaleX", 1, 0.4f);
			ObjectAnimator sendScaleY = ObjectAnimator.ofFloat(anchorWaCoinView, "scaleY", 1, 0.4f);
			ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(anchorWaCoinView, "alpha", 1, 0.4f);

			receiveTranAnim.setDuration(300);
			sendScaleX.setDuration(300);
			sendScaleY.setDuration(300);
			alphaAnim.setDuration(300);

			AnimatorSet set = new AnimatorSet();
			set.play(receiveTranAnim).with(sendScaleX).with(sendScaleY).with(alphaAnim);
			set.addListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					removeView(anchorWaCoinView);
					// The count label starts only after the coin copy is gone, so the two steps
					// play one after the other, and diffValue is passed through unchanged.
					startWaCoinCountScaleAnimate(diffValue);
				}
			});
			set.start();
		}
	}

	private void startWaCoinCountScaleAnimate(final long diffValue) {
		final TextView anchorWaCoinCountView = new TextView(getContext());
		// The "x" uses 20 px text, and the span from index 1 enlarges the digits to 30 px. A
		// diffValue of 12 gives "x12" with "12" in the larger size.
		anchorWaCoinCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
		anchorWaCoinCountView.setTextColor(getContext().getResources().getColor(R.color.light_yellow));
		SpannableString ss = new SpannableString(
				"x" + diffValue);
		ss.setSpan(new AbsoluteSizeSpan(30), 1, ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		anchorWaCoinCountView.setText(ss);
		anchorWaCoinCountView.setLayoutParams(mAnchorCoinCountView.getLayoutParams());
		addView(anchorWaCoinCountView);
		// mLiveAttendView and mLiveUserHeaderView must have been set by seLiveAttendView, or these
		// lines throw a NullPointerException. Both offsets are in pixels and are negated below, so
		// the label moves left by tranX and up by tranY. With left 400 and mLiveWbCount right 100,
		// tranX = 400 - 50 = 350. With top 500, header bottom 120, count top 20 and height 30,
		// tranY = 500 - 120 - 20 - 15 = 345.
		int tranX = mAnchorCoinCountView.getLeft() - mLiveAttendView.mLiveWbCount.getRight() / 2;
		int tranY = mAnchorCoinCountView.getTop() - mLiveUserHeaderView.getBottom() - mLiveAttendView.mLiveWbCount.getTop() - mLiveAttendView.mLiveWbCount.getHeight() / 2;
		LogUtil.d("----->mLiveUserHeaderView.getBottom() : " + mLiveUserHeaderView.getBottom() + ",mLiveWbCount.getTop() : " + mLiveAttendView.mLiveWbCount.getTop() + ", mLiveWbCount.getBottom() : " + mLiveAttendView.mLiveWbCount.getBottom());
		LogUtil.d("----->startWabiCountScaleAnimate(), tranX : " + tranX + ", tranY : " + tranY);
		ObjectAnimator receiveTranXAnim = ObjectAnimator.ofFloat(anchorWaCoinCountView, "translationX", 0, -tranX);
		ObjectAnimator receiveTranYAnim = ObjectAnimator.ofFloat(anchorWaCoinCountView, "translationY", 0, -tranY);
		// The label starts at three times its size and shrinks to 0.4 while it travels.
		ObjectAnimator sendScaleX = ObjectAnimator.ofFloat(anchorWaCoinCountView, "scaleX", 3, 0.4f);
		ObjectAnimator sendScaleY = ObjectAnimator.ofFloat(anchorWaCoinCountView, "scaleY", 3, 0.4f);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(anchorWaCoinCountView, "alpha", 1, 0.4f);

		receiveTranXAnim.setDuration(200);
		receiveTranYAnim.setDuration(200);
		sendScaleX.setDuration(200);
		sendScaleY.setDuration(200);
		alphaAnim.setDuration(200);

		AnimatorSet set = new AnimatorSet();
		set.play(receiveTranXAnim).with(receiveTranYAnim).with(sendScaleX).with(sendScaleY).with(alphaAnim);
		set.addListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				removeView(anchorWaCoinCountView);
			}
		});
		set.start();
	}

	public void startWaCoinStarAnimate() {
		// Nothing in this class hides the star again. The property animator also leaves
		// mMyWaCoinLayout at -90 degrees once its 1500 ms run ends.
		mStarView.setVisibility(View.VISIBLE);
		mStarView.startAnimation(rotateScaleAnimate);
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mMyWaCoinLayout, "rotation", 0, -90);
		objectAnimator.setDuration(1500);
		objectAnimator.start();
	}

	private LiveUserHeader mLiveUserHeaderView;
	private LiveAttendView mLiveAttendView;

	/**
	 * Stores the two views whose positions startWaCoinCountScaleAnimate reads to aim the count
	 * label.
	 */
	public void seLiveAttendView(LiveUserHeader mLiveUserHeaderView, LiveAttendView mLiveAttendView) {
		this.mLiveUserHeaderView = mLiveUserHeaderView;
		this.mLiveAttendView = mLiveAttendView;
	}

	public void updateTopWaCoinAnimateView(boolean mShowSoftInput) {
		// This only stores the flag; animations already running are not stopped.
		this.mShowSoftInput = mShowSoftInput ;
	}
}
