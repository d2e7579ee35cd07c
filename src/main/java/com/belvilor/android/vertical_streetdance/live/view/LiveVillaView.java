/*
 * Plays the full-screen villa gift animation for a live room. The inflated layout supplies image
 * layers whose alpha is animated, along with the position of the three aurora layers. Three
 * animator sets are built once at construction and reused for every gift. showGift shows the
 * sender text and starts all three sets on one call, and their own start delays stagger them into
 * three phases: outer lights, room lights, then aurora. stop puts every layer back to alpha 0 and
 * cancels the sets so they can be started again. recycle clears the view and animator references
 * and destroys the firefly view.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.manager.GiftAnimationFactory;

public class LiveVillaView extends AbsBigGiftView {

	/**
	 * Each layer is faded from alpha 0 to 1 by one animator, and the three aurora layers also
	 * move; resetVillaAnimation returns them all to alpha 0.
	 */
	private ImageView mFireFlyImg,mLawnImg,mNorthLeftLightImg,mNorthMidLightImg,mNorthRightLightImg,mNeonLightImg,mBigLightImg,mTreeImg,mMiddleLightImg,
	mSmallLightImg,mDoorLeftLightImg,mDoorLightImg,mDoorRightUpLightImg,mDoorRightDownLightImg,
	mMiddleUpLightImg,mMiddleDownLightImg,mRightLightImg,mBackDoorLightImg,mLoftLightImg;
	/**
	 * Started together in doVillaAnimate: the outer lights begin at once, the room lights after
	 * 2500 ms and the aurora after 4300 ms.
	 */
	private AnimatorSet mRoomLightAnimatorSet,mLightAnimatorSet,mNorthAnimatorSet;
	private TextView mVillaNickNameTv;
	private LiveFireflyView mLiveFireflyView;

	/**
	 * Every constructor inflates the layout, finds the children, then builds the animators; this
	 * order matters because each ObjectAnimator is bound to an ImageView reference found in
	 * createVilla.
	 */
	public LiveVillaView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_live_villa_view, this);
		createVilla();
		createVillaAnimator();
		mCanShowWaquXiu = false;
	}

	public LiveVillaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_live_villa_view, this);
		createVilla();
		createVillaAnimator();
		mCanShowWaquXiu = false;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveVillaView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(getContext(), R.layout.include_live_villa_view, this);
		createVilla();
		createVillaAnimator();
		mCanShowWaquXiu = false;
	}
	
	@Override
	public void showGift(ImExtUserInfo imExtUserInfo) {
		// The base class handles the gift first, then the villa sequence starts on the same call.
		super.showGift(imExtUserInfo);
		doVillaAnimate(imExtUserInfo);
	}
	
	private void doVillaAnimate(ImExtUserInfo imExtUserInfo) {
		// A positive keyboard height means the soft keyboard is open, so it is closed before the
		// animation plays.
		if(mAvLiveActivity.mKeyboardHeight > 0) {
			mAvLiveActivity.hideLiveSoftInput();
		}
		mVillaNickNameTv.setVisibility(VISIBLE);
		// The sender text comes from the data field of the IM extension info; resetVillaAnimation
		// hides the label again.
		mVillaNickNameTv.setText(imExtUserInfo.data);
		// The three sets start on the same call; the staggering comes only from the start delays
		// set in createVillaAnimator.
		mLightAnimatorSet.start();
		mRoomLightAnimatorSet.start();
		mNorthAnimatorSet.start();
		mLiveFireflyView.start();
	}
	
	@Override
	public void stop() {
		// Cleanup runs only while a gift is showing, but super.stop runs in every case.
		if(isShowing) {
			resetVillaAnimation();
			if(mLiveFireflyView != null) {
				mLiveFireflyView.stop();
			}
			// The shared gift animation factory is stopped as well.
			GiftAnimationFactory.getInstance().stop();
		}
		super.stop();
	}

	@Override
	public void recycle() {
		// Base cleanup runs first, then every child and animator reference held here is cleared.
		super.recycle();
		mFireFlyImg  = null ;
		mLawnImg  = null ;
		mNorthLeftLightImg  = null ;
		mNorthMidLightImg  = null ;
		mNorthRightLightImg  = null ;
		mNeonLightImg  = null ;
		mBigLightImg  = null ;
		mTreeImg  = null ;
		mMiddleLightImg  = null ;
		mSmallLightImg  = null ;
		mDoorLeftLightImg  = null ;
		mDoorLightImg  = null ;
		mDoorRightUpLightImg  = null ;
		mDoorRightDownLightImg  = null ;
		mMiddleUpLightImg  = null ;
		mMiddleDownLightImg  = null ;
		mRightLightImg  = null ;
		mBackDoorLightImg  = null ;
		mLoftLightImg  = null ;
		mNorthLeftLightImg = null;
		mNorthMidLightImg = null;
		mNorthRightLightImg = null;
		mRoomLightAnimatorSet = null;
		mLightAnimatorSet = null;
		mNorthAnimatorSet = null;
		mVillaNickNameTv = null;
		// The firefly view is destroyed before its reference is dropped.
		if(mLiveFireflyView != null) {
			mLiveFireflyView.destroy();
			mLiveFireflyView = null;
		}
	}

	private void createVilla() {
		mFireFlyImg = (ImageView) findViewById(R.id.img_firefly);
		mLawnImg = (ImageView) findViewById(R.id.img_lawn);
		mNorthLeftLightImg = (ImageView) findViewById(R.id.img_aurora_borealis_left);
		mNorthMidLightImg = (ImageView) findViewById(R.id.img_aurora_borealis_middle);
		mNorthRightLightImg = (ImageView) findViewById(R.id.img_aurora_borealis_right);
		mNeonLightImg = (ImageView) findViewById(R.id.img_neon_light);
		mBigLightImg = (ImageView) findViewById(R.id.img_big_light);
		mMiddleLightImg = (ImageView) findViewById(R.id.img_middle_light);
		mSmallLightImg = (ImageView) findViewById(R.id.img_small_light);
		mDoorLeftLightImg = (ImageView) findViewById(R.id.img_door_left_light);
		mDoorLightImg = (ImageView) findViewById(R.id.img_door_light);
		mDoorRightUpLightImg = (ImageView) findViewById(R.id.img_door_right_up_light);
		mDoorRightDownLightImg = (ImageView) findViewById(R.id.img_door_right_down_light);
		mMiddleUpLightImg = (ImageView) findViewById(R.id.img_middle_up_light);
		mMiddleDownLightImg = (ImageView) findViewById(R.id.img_middle_down_light);
		mRightLightImg = (ImageView) findViewById(R.id.img_right_light);
		mBackDoorLightImg = (ImageView) findViewById(R.id.img_back_door_light);
		mLoftLightImg = (ImageView) findViewById(R.id.img_loft_light);
		mTreeImg = (ImageView) findViewById(R.id.img_tree);
		mLiveFireflyView = (LiveFireflyView) findViewById(R.id.view_firefly);
		mVillaNickNameTv = (TextView) findViewById(R.id.tv_send_gift_nick_name);
		// Registering a listener makes this view clickable, so taps on the gift area are consumed
		// here and do not reach the views behind it.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * 动画创建
	 */
	private void createVillaAnimator() {
		// Timeline values in milliseconds: delayTime offsets most steps, and lightDuration is the
		// fade length of each single light.
		int delayTime = 300;
		int lightDuration = 500;
		//别墅游荡萤火虫、游荡萤火虫
		int delay = delayTime;
		AccelerateInterpolator lightInterpolator = new AccelerateInterpolator();
		ObjectAnimator fireFlyAnimator = ObjectAnimator.ofFloat(mFireFlyImg, "alpha", 0f, 1f);
		fireFlyAnimator.setDuration(lightDuration);
		fireFlyAnimator.setStartDelay(delay);

		//别墅主体发光（隐藏灯光）
		delay = delayTime + 300;
		ObjectAnimator bigLightAnimator = ObjectAnimator.ofFloat(mBigLightImg, "alpha", 0f, 1f);
		bigLightAnimator.setDuration(lightDuration);
		bigLightAnimator.setStartDelay(delay);
		bigLightAnimator.setInterpolator(lightInterpolator);

		//大树发光（隐藏灯光）
		delay = 700;
		ObjectAnimator treeAnimator = ObjectAnimator.ofFloat(mTreeImg, "alpha", 0f, 1f);
		treeAnimator.setDuration(lightDuration);
		treeAnimator.setStartDelay(delay);
		treeAnimator.setInterpolator(lightInterpolator);

		//主人房二楼正中发光
		delay = delayTime + 600;
		ObjectAnimator middleLightAnimator = ObjectAnimator.ofFloat(mMiddleLightImg, "alpha", 0f, 1f);
		middleLightAnimator.setDuration(lightDuration);
		middleLightAnimator.setStartDelay(delay);
		middleLightAnimator.setInterpolator(lightInterpolator);

		//侧面灯发光
		delay = delayTime + 900;
		ObjectAnimator smallLightAnimator = ObjectAnimator.ofFloat(mSmallLightImg, "alpha", 0f, 1f);
		smallLightAnimator.setDuration(lightDuration);
		smallLightAnimator.setStartDelay(delay);
		smallLightAnimator.setInterpolator(lightInterpolator);

		//霓虹灯
		ObjectAnimator nenonAnimator = ObjectAnimator.ofFloat(mNeonLightImg, "alpha", 0f, 1f);
		nenonAnimator.setDuration(lightDuration);
		nenonAnimator.setStartDelay(delay);

		//草地
		ObjectAnimator lawnAnimator = ObjectAnimator.ofFloat(mLawnImg, "alpha", 0f, 1f);
		lawnAnimator.setDuration(2500);
		lawnAnimator.setInterpolator(lightInterpolator);

		mLightAnimatorSet = new AnimatorSet();
		// Every with() call starts its animator together with the first one, so only each
		// animator's own start delay orders them.
		mLightAnimatorSet.play(fireFlyAnimator).with(bigLightAnimator).with(treeAnimator).with(middleLightAnimator).with(smallLightAnimator)
				.with(nenonAnimator).with(lawnAnimator);

		//大门灯发光
		ObjectAnimator doorLightAnimator = ObjectAnimator.ofFloat(mDoorLightImg, "alpha", 0f, 1f);
		doorLightAnimator.setDuration(lightDuration);
		
		//楼下灯
		delay = lightDuration;
		ObjectAnimator oneFloorLightAnimator = ObjectAnimator.ofFloat(mDoorRightDownLightImg, "alpha", 0f, 1f);
		oneFloorLightAnimator.setDuration(lightDuration);
		oneFloorLightAnimator.setStartDelay(delay);

		//中间楼下灯亮
		delay = delayTime + 500;
		ObjectAnimator oneFloorMidLightAnimator = ObjectAnimator.ofFloat(mMiddleDownLightImg, "alpha", 0f, 1f);
		oneFloorMidLightAnimator.setDuration(lightDuration);
		oneFloorMidLightAnimator.setStartDelay(delay);

		//楼上灯亮
		delay = delayTime + 800;
		ObjectAnimator twoFloorLightAnimator = ObjectAnimator.ofFloat(mDoorRightUpLightImg, "alpha", 0f, 1f);
		twoFloorLightAnimator.setDuration(lightDuration);
		twoFloorLightAnimator.setStartDelay(delay);

		//楼上中间灯亮
		delay = delayTime + 1100;
		ObjectAnimator twoFloorMidLightAnimator = ObjectAnimator.ofFloat(mMiddleUpLightImg, "alpha", 0f, 1f);
		twoFloorMidLightAnimator.setDuration(lightDuration);
		twoFloorMidLightAnimator.setStartDelay(delay);

		//右侧灯亮
		delay = delayTime + 1400;
		ObjectAnimator rightLightAnimator = ObjectAnimator.ofFloat(mRightLightImg, "alpha", 0f, 1f);
		rightLightAnimator.setDuration(lightDuration);
		rightLightAnimator.setStartDelay(delay);

		//左侧灯亮
		ObjectAnimator doorLeftLightAnimator = ObjectAnimator.ofFloat(mDoorLeftLightImg, "alpha", 0f, 1f);
		doorLeftLightAnimator.setDuration(lightDuration);
		doorLeftLightAnimator.setStartDelay(delay);

		//后门灯亮
		delay = delayTime + 1700;
		ObjectAnimator backDoorLightAnimator = ObjectAnimator.ofFloat(mBackDoorLightImg, "alpha", 0f, 1f);
		backDoorLightAnimator.setDuration(lightDuration);
		backDoorLightAnimator.setStartDelay(delay);

		//阁楼亮
		delay = delayTime + 2000;
		ObjectAnimator loftLightAnimator = ObjectAnimator.ofFloat(mLoftLightImg, "alpha", 0f, 1f);
		loftLightAnimator.setDuration(lightDuration);
		loftLightAnimator.setStartDelay(delay);

		mRoomLightAnimatorSet = new AnimatorSet();
		// The room set waits 2500 ms, which is when the lawn fade of the first set ends.
		mRoomLightAnimatorSet.setStartDelay(2500);
		mRoomLightAnimatorSet.play(doorLightAnimator).with(oneFloorLightAnimator).with(oneFloorMidLightAnimator)
		.with(twoFloorLightAnimator).with(twoFloorMidLightAnimator).with(rightLightAnimator)
		.with(doorLeftLightAnimator).with(backDoorLightAnimator).with(loftLightAnimator);
		
		//左极光闪亮
		AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
		// Keyframes are spread evenly over the duration: the left aurora reaches 1 at about 1333
		// ms, dips to 0.5, and is back at 1 by 4000 ms.
		ObjectAnimator northLightAlphaAnimator = ObjectAnimator.ofFloat(mNorthLeftLightImg, "alpha", 0f, 1f, 0.5f, 1f);
		northLightAlphaAnimator.setDuration(4000);
		northLightAlphaAnimator.setInterpolator(accelerateDecelerateInterpolator);
		// The vertical drift is scaled by screen density. It moves down 200 units, back up 10, and
		// down to 200 again, ending displaced rather than at 0.
		ObjectAnimator northLightYAnimator = ObjectAnimator.ofFloat(mNorthLeftLightImg, "translationY", 0, 200 * ScreenUtil.DENSITY, 190 * ScreenUtil.DENSITY, 200 * ScreenUtil.DENSITY);
		northLightYAnimator.setDuration(4000);
		northLightYAnimator.setInterpolator(accelerateDecelerateInterpolator);
		// The horizontal sway is in plain pixels and returns to 0.
		ObjectAnimator northLightXanAnimator = ObjectAnimator.ofFloat(mNorthLeftLightImg, "translationX", 0, -30, 30,0);
		northLightXanAnimator.setDuration(4000);
		northLightXanAnimator.setInterpolator(accelerateDecelerateInterpolator);

		//中间极光闪亮
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		// The middle aurora starts 2000 ms into the set and ends at 5000 ms.
		ObjectAnimator northMiddleAlphaAnim = ObjectAnimator.ofFloat(mNorthMidLightImg, "alpha", 0f, 1f, 0.5f, 1f);
		northMiddleAlphaAnim.setDuration(3000);
		northMiddleAlphaAnim.setStartDelay(2000);
		northMiddleAlphaAnim.setInterpolator(linearInterpolator);
		ObjectAnimator northMiddleXAnim = ObjectAnimator.ofFloat(mNorthMidLightImg, "translationX", 0, -20, 20,0);
		northMiddleXAnim.setDuration(3000);
		northMiddleXAnim.setStartDelay(2000);
		northMiddleXAnim.setInterpolator(linearInterpolator);

		//右极光闪亮
		ObjectAnimator northRightAlphaAnim = ObjectAnimator.ofFloat(mNorthRightLightImg, "alpha", 0f, 1f, 0.3f, 1f);
		northRightAlphaAnim.setDuration(3000);
		northRightAlphaAnim.setStartDelay(2500);
		northRightAlphaAnim.setInterpolator(linearInterpolator);
		ObjectAnimator northRightXAnim = ObjectAnimator.ofFloat(mNorthRightLightImg, "translationX", 0, 20, -20,0);
		northRightXAnim.setDuration(3000);
		northRightXAnim.setStartDelay(2500);
		northRightXAnim.setInterpolator(linearInterpolator);
		ObjectAnimator northRightYAnim = ObjectAnimator.ofFloat(mNorthRightLightImg, "translationY", 0, 20, -20,0);
		northRightYAnim.setDuration(3000);
		northRightYAnim.setStartDelay(2500);
		northRightYAnim.setInterpolator(linearInterpolator);

		//极光
		mNorthAnimatorSet = new AnimatorSet();
		// delay is 2300 here, so the aurora set waits 4300 ms. Its longest member ends 5500 ms
		// later, about 9800 ms after start.
		mNorthAnimatorSet.setStartDelay(delay + 2000);
		mNorthAnimatorSet.play(northLightAlphaAnimator).with(northLightYAnimator).with(northLightXanAnimator)
		.with(northMiddleAlphaAnim).with(northMiddleXAnim)
		.with(northRightAlphaAnim).with(northRightXAnim).with(northRightYAnim);
	}
	
	/**
	 * Translations are not reset here. The aurora animators restart their paths from 0 on the next
	 * start, so only alpha needs restoring.
	 */
	private void resetVillaAnimation() {
		if(mVillaNickNameTv != null) {
			mVillaNickNameTv.setVisibility(GONE);
		}
		ViewHelper.setAlpha(mFireFlyImg, 0f);
		ViewHelper.setAlpha(mLawnImg, 0f);
		ViewHelper.setAlpha(mNorthLeftLightImg, 0f);
		ViewHelper.setAlpha(mNorthMidLightImg, 0f);
		ViewHelper.setAlpha(mNorthRightLightImg, 0f);
		ViewHelper.setAlpha(mNeonLightImg, 0f);
		ViewHelper.setAlpha(mBigLightImg, 0f);
		ViewHelper.setAlpha(mTreeImg, 0f);
		ViewHelper.setAlpha(mMiddleLightImg, 0f);
		ViewHelper.setAlpha(mSmallLightImg, 0f);
		ViewHelper.setAlpha(mDoorLeftLightImg,0f);
		ViewHelper.setAlpha(mDoorLightImg,0f);
		ViewHelper.setAlpha(mDoorRightUpLightImg,0f);
		ViewHelper.setAlpha(mDoorRightDownLightImg,0f);
		ViewHelper.setAlpha(mMiddleUpLightImg,0f);
		ViewHelper.setAlpha(mMiddleDownLightImg,0f);
		ViewHelper.setAlpha(mRightLightImg,0f);
		ViewHelper.setAlpha(mBackDoorLightImg,0f);
		ViewHelper.setAlpha(mLoftLightImg,0f);
		ViewHelper.setAlpha(mNorthLeftLightImg, 0f);
		ViewHelper.setAlpha(mNorthMidLightImg, 0f);
		ViewHelper.setAlpha(mNorthRightLightImg, 0f);
		// Cancelling after the alpha reset stops further animation frames, so the zero alpha just
		// set is not overwritten.
		mLightAnimatorSet.cancel();
		mRoomLightAnimatorSet.cancel();
		mNorthAnimatorSet.cancel();
	}
}
