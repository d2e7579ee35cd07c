/*
 * A car gift: the car image enters from the right and above, crosses the screen, and leaves to the
 * left and below while its two wheel images spin, with the sender's text shown on it. showGift
 * relies on the base class to place the view and schedule stop, then splits the display time into
 * three chained translation stages. stop clears the wheel and body animations before the base
 * removes the view, and recycle drops every view and animation reference after that stop.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.manager.GiftAnimationFactory;

public class LiveCarView extends AbsBigGiftView{

	private RelativeLayout carOneContainer;
	private ImageView carFrontWheel;
	private ImageView carBackWheel;
	private TextView carOneSendPerson;
	
	//车的动画效果
	private AnimatorSet carOneTransmitAnim;
	//轮子旋转动画
	private Rotation3DAnimation carFrontWheelTranseAnim;
	private Rotation3DAnimation carBackWheelThranseAnim;

	
	public LiveCarView(Context context) {
		// Delegates to the two-argument constructor with no attributes.
		this(context, null);
	}
	
	public LiveCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_live_car_view , this);
		
		
		carOneContainer = (RelativeLayout) findViewById(R.id.car_one);
		carFrontWheel = (ImageView) findViewById(R.id.car_one_front_wheel);
		carBackWheel = (ImageView) findViewById(R.id.car_one_back_wheel);
		carOneSendPerson = (TextView) findViewById(R.id.room_gift_car_one_send_person);
		
		// Each wheel gets its own Rotation3DAnimation with a 10000 ms linear cycle; the two differ
		// only in their first four arguments.
		carFrontWheelTranseAnim = new Rotation3DAnimation(-18,-18,48,48,0,8640);
        carFrontWheelTranseAnim.setDuration(10000);
        // INFINITE repeats forever, so stop must clear these animations.
        carFrontWheelTranseAnim.setRepeatCount(Animation.INFINITE);
        // RESTART starts from the beginning on every repeat.
        carFrontWheelTranseAnim.setRepeatMode(Animation.RESTART);
        carFrontWheelTranseAnim.setInterpolator(new LinearInterpolator());
        
        carBackWheelThranseAnim = new Rotation3DAnimation(-16,-16,55,55,0,8640);
        carBackWheelThranseAnim.setDuration(10000);
        carBackWheelThranseAnim.setRepeatCount(Animation.INFINITE);
        carBackWheelThranseAnim.setRepeatMode(Animation.RESTART);
        carBackWheelThranseAnim.setInterpolator(new LinearInterpolator());
        
	}
	
	@Override
	public void showGift(ImExtUserInfo userInfo) {
		// The base call adds the view and schedules stop after lastDuration milliseconds.
		super.showGift(userInfo);
		//将动画平均分成3分
		long animTime = userInfo.lastDuration/3;
		// Stage durations are animTime, animTime + 500 and animTime - 500, summing to 3 *
		// animTime, so the car finishes about when the scheduled stop fires; lastDuration 6000
		// gives 2000, 2500 and 1500 ms. The last stage's duration is non-negative only when
		// lastDuration is at least 1500.
		carOneTransmitAnim = new AnimatorSet();
        // With the screen width W, say 1080, the car moves from x 1080 to 135 and from y -540 to
        // -135 while slowing down.
        ObjectAnimator enter_tran_x = ObjectAnimator.ofFloat(carOneContainer, "translationX", ScreenUtil.getScreenWidth(getContext()), ScreenUtil.getScreenWidth(getContext())/8);
        enter_tran_x.setInterpolator(new DecelerateInterpolator());
        enter_tran_x.setDuration(animTime);
        
        ObjectAnimator enter_tran_y = ObjectAnimator.ofFloat(carOneContainer, "translationY", -ScreenUtil.getScreenWidth(getContext())/2, -ScreenUtil.getScreenWidth(getContext())/8);
        enter_tran_y.setInterpolator(new DecelerateInterpolator());
        enter_tran_y.setDuration(animTime);
        
        // Middle stage: x goes from 135 to -135 and y from -135 to 0 at constant speed.
        ObjectAnimator in_tran_x = ObjectAnimator.ofFloat(carOneContainer, "translationX", ScreenUtil.getScreenWidth(getContext())/8, -ScreenUtil.getScreenWidth(getContext())/8);
        in_tran_x.setInterpolator(new LinearInterpolator());
        in_tran_x.setDuration(500+animTime);
        
        ObjectAnimator in_tran_y = ObjectAnimator.ofFloat(carOneContainer, "translationY", -ScreenUtil.getScreenWidth(getContext())/8, 0);
        in_tran_y.setInterpolator(new LinearInterpolator());
        in_tran_y.setDuration(500+animTime);
        
        // Exit: x goes from -135 to -1080 and y from 0 to 360, speeding up off the screen.
        ObjectAnimator exit_tran_x = ObjectAnimator.ofFloat(carOneContainer, "translationX", -ScreenUtil.getScreenWidth(getContext())/8, -ScreenUtil.getScreenWidth(getContext()));
        exit_tran_x.setInterpolator(new AccelerateInterpolator());
        exit_tran_x.setDuration(animTime-500);
        
        ObjectAnimator exit_tran_y = ObjectAnimator.ofFloat(carOneContainer, "translationY", 0, ScreenUtil.getScreenWidth(getContext())/3);
        exit_tran_y.setInterpolator(new AccelerateInterpolator());
        exit_tran_y.setDuration(animTime-500);
        
        // Each play/with pair runs together, and before links it to the next pair, giving three
        // back-to-back stages.
        carOneTransmitAnim.play(enter_tran_x).with(enter_tran_y).before(in_tran_x);
        carOneTransmitAnim.play(in_tran_x).with(in_tran_y).before(exit_tran_x);
        carOneTransmitAnim.play(exit_tran_x).with(exit_tran_y);
        
        // Each showGift reuses the wheel animation objects built in the constructor.
        carFrontWheel.startAnimation(carFrontWheelTranseAnim);
        carBackWheel.startAnimation(carBackWheelThranseAnim);
        carOneTransmitAnim.start();
        
        // The sender line shows userInfo.data as given.
        carOneSendPerson.setText(userInfo.data);
	}
	
	@Override
	public void stop() {
		// Guards against a second stop. recycle sets these fields to null, so the animations are
		// only cleared while the views are still held.
		if (isShowing && carFrontWheel != null) {
            carFrontWheel.clearAnimation();
            carBackWheel.clearAnimation();
            carOneTransmitAnim.cancel();
            // The shared GiftAnimationFactory instance is also stopped whenever this car stops
            // while showing.
            GiftAnimationFactory.getInstance().stop();
        }
        // super.stop runs even when the block is skipped, so the view is still removed from the
        // top layer while the activity is alive.
        super.stop();
	}
	
	@Override
	public void recycle() {
		// super.recycle calls stop while the fields are still set, so the animations are cleared
		// before they are nulled; a later stop then skips the block.
		super.recycle();
		carOneContainer = null;
		carFrontWheel = null;
		carBackWheel = null;
		carOneSendPerson = null;
		carFrontWheelTranseAnim = null;
		carBackWheelThranseAnim = null;
		carOneTransmitAnim = null;
	}


}
