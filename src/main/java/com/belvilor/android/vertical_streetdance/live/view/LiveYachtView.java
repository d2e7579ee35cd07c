/*
 * Plays a big-gift animation. showGift builds a three-stage, 8000 ms path for the yacht image and
 * starts it along with two endlessly pulsing water-shine images. It starts the water view 100 ms
 * later and posts the two bird flights with staggered delays. The animators are kept in fields so
 * that stop can cancel them, hide the birds and remove pending bird runnables, but only while
 * isShowing is set. recycle drops every reference, and the bird runnables check their view for
 * null, so a late post then does nothing.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.manager.GiftAnimationFactory;

public class LiveYachtView extends AbsBigGiftView {

	private ImageView yacht;
	private LiveYachtWaterView liveYachtWaterView;
	private AnimatorSet yachtTransAnimSet;
	
	private ImageView leftBird;
	private ImageView rightBird;
	private ImageView waterShinning1;
	private ImageView waterShinning2;
	
	private AnimatorSet leftBirdAnimSet;
	private AnimatorSet rightBirdAnimSet;
	private ObjectAnimator waterShinning1Anim;
	private ObjectAnimator waterShinning2Anim;
	
	/**
	 * 当前屏幕参数
	 */
	private DisplayMetrics displayMetrics;
	
	public LiveYachtView(Context context) {
		this(context, null);
	}

	public LiveYachtView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (displayMetrics == null) {
			displayMetrics = this.getResources().getDisplayMetrics();
		}

		// Inflates the layout into this view itself, so the findViewById calls below search its
		// children; every child field depends on this running first.
		inflate(getContext(),R.layout.include_live_yacht_view, this);
		yacht = (ImageView) findViewById(R.id.img_yacht_hull);
		leftBird = (ImageView) findViewById(R.id.img_bird_left);
		rightBird = (ImageView) findViewById(R.id.img_bird_right);
		waterShinning1 = (ImageView) findViewById(R.id.img_water_shinning1);
		waterShinning2= (ImageView) findViewById(R.id.img_water_shinning2);
		liveYachtWaterView = (LiveYachtWaterView) findViewById(R.id.yacht_water_view);
		
		mCanShowWaquXiu = false;
	}
	
	@Override
	public void showGift(ImExtUserInfo userInfo) {
		super.showGift(userInfo);
		
		yachtTransAnimSet = new AnimatorSet();
		// Stage one, 3000 ms: the yacht slides in from a full screen width to the left, for
		// example -1080 to 0 when widthPixels is 1080, while its scale grows from 0.5 to 1.5.
		ObjectAnimator yachtStartX = ObjectAnimator.ofFloat(yacht,"translationX",-displayMetrics.widthPixels,0);
		yachtStartX.setInterpolator(new DecelerateInterpolator());
		yachtStartX.setDuration(3000);
		
		ObjectAnimator yachtStartScaleX = ObjectAnimator.ofFloat(yacht,"scaleX",0.5f,1.5f);
		yachtStartScaleX.setInterpolator(new LinearInterpolator());
		yachtStartScaleX.setDuration(3000);
		
		ObjectAnimator yachtStartScaleY = ObjectAnimator.ofFloat(yacht,"scaleY",0.5f,1.5f);
		yachtStartScaleY.setInterpolator(new LinearInterpolator());
		yachtStartScaleY.setDuration(3000);
		
		// Offsets use integer division of the pixel height. For 1920 the yacht drops from 96 to
		// 384 px here, then to 480 and 640 in the next stages, so each stage starts where the last
		// one ended.
		ObjectAnimator yachtStartY = ObjectAnimator.ofFloat(yacht,"translationY",displayMetrics.heightPixels / 20,displayMetrics.heightPixels/5);
		yachtStartY.setInterpolator(new DecelerateInterpolator());
		yachtStartY.setDuration(3000);
		
		// Stage two, 2500 ms, linear: the yacht moves on to a third of the width (0 to 360 for
		// 1080), and its scale stays at the 1.5 reached in stage one.
		ObjectAnimator yachtMiddleX = ObjectAnimator.ofFloat(yacht,"translationX",0,displayMetrics.widthPixels/3);
		yachtMiddleX.setInterpolator(new LinearInterpolator());
		yachtMiddleX.setDuration(2500);
		
		ObjectAnimator yachtMiddleY = ObjectAnimator.ofFloat(yacht,"translationY",displayMetrics.heightPixels/5,displayMetrics.heightPixels/4);
		yachtMiddleY.setInterpolator(new LinearInterpolator());
		yachtMiddleY.setDuration(2500);
		
		// Stage three, 2500 ms: carries the yacht past the right edge while scaling it to 2.2.
		// These animators set no interpolator, so the library default applies.
		ObjectAnimator yachtEndX = ObjectAnimator.ofFloat(yacht,"translationX",displayMetrics.widthPixels/3,displayMetrics.widthPixels);
		yachtEndX.setDuration(2500);
		
		ObjectAnimator yachtEndScaleX = ObjectAnimator.ofFloat(yacht,"scaleX",1.5f,2.2f);
		yachtEndScaleX.setDuration(2500);
		
		ObjectAnimator yachtEndScaleY = ObjectAnimator.ofFloat(yacht,"scaleY",1.5f,2.2f);
		yachtEndScaleY.setDuration(2500);
		
		ObjectAnimator yachtEndY = ObjectAnimator.ofFloat(yacht,"translationY",displayMetrics.heightPixels/4,displayMetrics.heightPixels/3);
		yachtEndY.setDuration(2500);
		
		// The before links chain the three stages back to back, 3000 + 2500 + 2500 = 8000 ms in
		// all; each with group starts together.
		yachtTransAnimSet.play(yachtStartX).with(yachtStartScaleX).with(yachtStartY).with(yachtStartScaleY).before(yachtMiddleX);
		yachtTransAnimSet.play(yachtMiddleX).with(yachtMiddleY).before(yachtEndX);
		yachtTransAnimSet.play(yachtEndX).with(yachtEndY).with(yachtEndScaleX).with(yachtEndScaleY);
		
		/**
		 * 左鸟起飞
		 */
		ObjectAnimator leftBirdFlyX = ObjectAnimator.ofFloat(leftBird, "translationX", -displayMetrics.widthPixels/4,displayMetrics.widthPixels/3,displayMetrics.widthPixels*5/4);
		leftBirdFlyX.setInterpolator(new LinearInterpolator());
		leftBirdFlyX.setDuration(3000);
		
		ObjectAnimator leftBirdScaleX = ObjectAnimator.ofFloat(leftBird, "scaleX", 1.2f,1,0.8f);
		leftBirdScaleX.setInterpolator(new LinearInterpolator());
		leftBirdScaleX.setDuration(3000);
		
		ObjectAnimator leftBirdScaleY = ObjectAnimator.ofFloat(leftBird, "scaleY",1.2f,1,0.8f);
		leftBirdScaleY.setInterpolator(new LinearInterpolator());
		leftBirdScaleY.setDuration(3000);
		
		// Keyframes are spaced evenly over the duration. For width 1080, X passes -270, 360 and
		// 1350 at 0, 1500 and 3000 ms. Y bobs through five points 750 ms apart, so the bird
		// crosses the whole screen left to right.
		ObjectAnimator leftBirdFlyY = ObjectAnimator.ofFloat(leftBird, "translationY",-displayMetrics.heightPixels/12,0,displayMetrics.heightPixels/20,-displayMetrics.heightPixels/30,-displayMetrics.heightPixels/8);
		leftBirdFlyY.setInterpolator(new LinearInterpolator());
		leftBirdFlyY.setDuration(3000);
		
		leftBirdAnimSet = new AnimatorSet();
		leftBirdAnimSet.play(leftBirdFlyX).with(leftBirdScaleX).with(leftBirdFlyY).with(leftBirdScaleY);
		
		/**
		 * 右鸟起飞
		 */
		ObjectAnimator rightBirdFlyX = ObjectAnimator.ofFloat(rightBird, "translationX", displayMetrics.widthPixels/4,-displayMetrics.widthPixels/3,-displayMetrics.widthPixels*5/4);
		rightBirdFlyX.setInterpolator(new LinearInterpolator());
		rightBirdFlyX.setDuration(2500);
		
		ObjectAnimator rightBirdScaleX = ObjectAnimator.ofFloat(rightBird, "scaleX", 1.2f,1,0.8f);
		rightBirdScaleX.setInterpolator(new LinearInterpolator());
		rightBirdScaleX.setDuration(2500);
		
		ObjectAnimator rightBirdScaleY = ObjectAnimator.ofFloat(rightBird, "scaleY",1.2f,1,0.8f);
		rightBirdScaleY.setInterpolator(new LinearInterpolator());
		rightBirdScaleY.setDuration(2500);
		
		// Mirrors the left bird: X runs from +width/4 to -width*5/4, so this bird crosses right to
		// left over 2500 ms.
		ObjectAnimator rightBirdFlyY = ObjectAnimator.ofFloat(rightBird, "translationY",-displayMetrics.heightPixels/10,0,displayMetrics.heightPixels/15,-displayMetrics.heightPixels/30,-displayMetrics.heightPixels/8);
		rightBirdFlyY.setInterpolator(new LinearInterpolator());
		rightBirdFlyY.setDuration(2500);
		
		rightBirdAnimSet = new AnimatorSet();
		rightBirdAnimSet.play(rightBirdFlyX).with(rightBirdScaleX).with(rightBirdFlyY).with(rightBirdScaleY);
		
		// Fades alpha from 0 to 1 in 1000 ms, then back in reverse, repeating without end. One
		// pulse takes 2000 ms, and only the cancel in stop ends it.
		waterShinning1Anim = ObjectAnimator.ofFloat(waterShinning1, "alpha", 0f,1f);
		waterShinning1Anim.setDuration(1000);  
		waterShinning1Anim.setInterpolator(new AccelerateInterpolator());
		waterShinning1Anim.setRepeatMode(ValueAnimator.REVERSE);
		waterShinning1Anim.setRepeatCount(ValueAnimator.INFINITE);
		
		waterShinning2Anim = ObjectAnimator.ofFloat(waterShinning2, "alpha", 0f,1f);
		waterShinning2Anim.setDuration(1000);  
		waterShinning2Anim.setInterpolator(new AccelerateInterpolator());
		waterShinning2Anim.setRepeatMode(ValueAnimator.REVERSE);
		waterShinning2Anim.setRepeatCount(ValueAnimator.INFINITE);
		// The 600 ms start delay keeps the two shine images out of step.
		waterShinning2Anim.setStartDelay(600);
		
		// The water view starts 100 ms after the rest, and its start reads the view's width and
		// height at that moment.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (liveYachtWaterView != null) {
					liveYachtWaterView.start();
				}
			}
		}, 100);
		
		yachtTransAnimSet.start();
		waterShinning1Anim.start();
		waterShinning2Anim.start();
		// The right bird flies from 1000 to 3500 ms and the left bird from 2500 to 5500 ms, both
		// within the yacht's 8000 ms run. The runnables are fields so that stop can remove these
		// same instances.
		postDelayed(leftBirdRunnable, 2500);
		postDelayed(rightBirdRunnable, 1000);
	}
	
	private Runnable leftBirdRunnable = new Runnable() {

		@Override
		public void run() {
			// recycle nulls leftBird, so a post that fires after it does nothing. The bird is made
			// visible only here, just before its flight.
			if (leftBird != null) {
				leftBird.setVisibility(VISIBLE);
				leftBirdAnimSet.start();
			}
		}
	};
	
	private Runnable rightBirdRunnable = new Runnable() {

		@Override
		public void run() {
			if (rightBird != null) {
				rightBird.setVisibility(VISIBLE);
				rightBirdAnimSet.start();
			}
		}
	};
	
	@Override
	public void stop() {
		// isShowing comes from the superclass. Cleanup runs only while a gift is showing, but
		// super.stop is called either way.
		if (isShowing) {
			liveYachtWaterView.reset();
			yachtTransAnimSet.cancel();
			
			// cancel leaves a bird at its last animated position, so hiding it here keeps it off
			// screen until its runnable shows it again.
			leftBird.setVisibility(View.GONE);
			rightBird.setVisibility(View.GONE);
			
			leftBirdAnimSet.cancel();
			rightBirdAnimSet.cancel();
			waterShinning1Anim.cancel();
			waterShinning2Anim.cancel();
			
			leftBird.clearAnimation();
			rightBird.clearAnimation();
			waterShinning1.clearAnimation();
			waterShinning2.clearAnimation();
			// Removes bird runnables that have not fired yet, so no bird takes off after stop.
			removeCallbacks(leftBirdRunnable);
			removeCallbacks(rightBirdRunnable);

			GiftAnimationFactory.getInstance().stop();
		}
		super.stop();
	}

	@Override
	public void recycle() {
		super.recycle();
		// Runs after super.recycle. The bird runnables' null checks rely on leftBird and rightBird
		// being cleared here.
		yacht = null;
		liveYachtWaterView = null;
		yachtTransAnimSet = null;
		leftBird = null;
		rightBird = null;
		waterShinning1 = null;
		waterShinning2 = null;
		waterShinning1Anim = null;
		waterShinning2Anim = null;
		leftBirdAnimSet = null;
		rightBirdAnimSet = null;
	}
}
