/*
 * Plays the plane gift: a plane crosses the screen in three timed legs while a cloud layer drifts
 * behind it and the propeller spins. showGift builds new animator sets from the gift's
 * lastDuration and the screen width on each call and keeps them in fields. stop cancels them while
 * isShowing holds, and recycle drops the references.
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

public class LivePlaneView extends AbsBigGiftView {

    private RelativeLayout planeOneContainer;//小飞机
    private RelativeLayout planeCloudsContainer;//飞机云

    private ImageView planeAriscrew;//小飞机螺旋桨

    private TextView planeSenderPerson;//发送者名字

    /**
     * Both sets are created in showGift, so they are null until the first gift is shown.
     */
    private AnimatorSet cloudsTransmitAnim;//云动画
    private AnimatorSet planeOneTransmitAnim;//小飞机动画
    public LivePlaneView(Context context) {
        super(context);
        // Both constructors inflate the same layout and look up the same views, so any change to
        // the view ids must be made in both.
        inflate(getContext(), R.layout.include_live_plane_view, this);
        planeOneContainer = (RelativeLayout) findViewById(R.id.plane_one);
        planeCloudsContainer = (RelativeLayout) findViewById(R.id.plane_clouds_container);
        planeAriscrew = (ImageView) findViewById(R.id.plane_ariscrew);
        planeSenderPerson = (TextView) findViewById(R.id.room_gift_plane_one_send_person);
    }

    public LivePlaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_plane_view, this);
        planeOneContainer = (RelativeLayout) findViewById(R.id.plane_one);
        planeCloudsContainer = (RelativeLayout) findViewById(R.id.plane_clouds_container);
        planeAriscrew = (ImageView) findViewById(R.id.plane_ariscrew);
        planeSenderPerson = (TextView) findViewById(R.id.room_gift_plane_one_send_person);
    }

    @Override
    public void showGift(ImExtUserInfo userInfo) {
        super.showGift(userInfo);
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        //螺旋桨动画
        Rotation3DAnimation planeOneAriscrewLeftAnim = new Rotation3DAnimation(30, 30, 50, 50, 0, 4680);
        planeOneAriscrewLeftAnim.setDuration(5000);
        planeOneAriscrewLeftAnim.setRepeatCount(Animation.INFINITE);
        planeOneAriscrewLeftAnim.setRepeatMode(Rotation3DAnimation.RESTART);
        planeOneAriscrewLeftAnim.setInterpolator(new LinearInterpolator());
        //飞机动画
        long segDuration = userInfo.lastDuration / 3;
        planeOneTransmitAnim = new AnimatorSet();
        //飞机进入Ｘ轴平移
        ObjectAnimator planeOneSlideInX = ObjectAnimator.ofFloat(planeOneContainer, "translationX",
                screenWidth, screenWidth / 8).setDuration(segDuration);
        planeOneSlideInX.setInterpolator(new DecelerateInterpolator());//减速插值器
        //飞机进入Ｙ轴平移
        ObjectAnimator planeOneSlideInY = ObjectAnimator.ofFloat(planeOneContainer, "translationY",
                -screenWidth / 4, 0).setDuration(segDuration);
        planeOneSlideInY.setInterpolator(new DecelerateInterpolator());//减速插值器
        //飞机飞出Ｘ轴平移
        ObjectAnimator planeOneFlyX = ObjectAnimator.ofFloat(planeOneContainer, "translationX",
                screenWidth / 8, -screenWidth / 4).setDuration(segDuration);
        planeOneFlyX.setInterpolator(new LinearInterpolator());//匀速插值器
        //飞机飞出Ｙ轴平移
        ObjectAnimator planeOneFlyY = ObjectAnimator.ofFloat(planeOneContainer, "translationY",
                0, screenWidth / 8).setDuration(segDuration);
        planeOneFlyY.setInterpolator(new LinearInterpolator());//匀速插值器
        //飞机从屏幕消失Ｘ轴平移
        ObjectAnimator planeOneExitX = ObjectAnimator.ofFloat(planeOneContainer, "translationX"
                , -screenWidth / 4, -screenWidth).setDuration(segDuration);
        planeOneExitX.setInterpolator(new AccelerateInterpolator());//加速插值器
        //飞机从屏幕消失Ｙ轴平移
        ObjectAnimator planeOneExitY = ObjectAnimator.ofFloat(planeOneContainer, "translationY"
                , screenWidth / 8, screenWidth / 2).setDuration(segDuration);
        planeOneExitY.setInterpolator(new AccelerateInterpolator());//加速插值器
        //动画组合
        planeOneTransmitAnim.play(planeOneSlideInX).with(planeOneSlideInY).before(planeOneFlyX);
        planeOneTransmitAnim.play(planeOneFlyX).with(planeOneFlyY).before(planeOneExitX);
        planeOneTransmitAnim.play(planeOneExitX).with(planeOneExitY);


        //云动画
        cloudsTransmitAnim = new AnimatorSet();
        // The clouds make a single pass lasting the whole lastDuration. They move from one screen
        // width left of their place to one width right, while Y falls from half a width to 0.
        ObjectAnimator cloudsMoveX = ObjectAnimator.ofFloat(planeCloudsContainer, "translationX",
                -screenWidth, screenWidth).setDuration(userInfo.lastDuration);
        cloudsMoveX.setInterpolator(new DecelerateInterpolator());//减速插值器
        //云Ｙ轴平移
        ObjectAnimator cloudsMoveY = ObjectAnimator.ofFloat(planeCloudsContainer, "translationY",
                screenWidth / 2, 0).setDuration(userInfo.lastDuration);
        cloudsMoveY.setInterpolator(new DecelerateInterpolator());//减速插值器
        cloudsTransmitAnim.play(cloudsMoveX).with(cloudsMoveY);
        //开始动画
        planeAriscrew.startAnimation(planeOneAriscrewLeftAnim);
        planeOneTransmitAnim.start();
        cloudsTransmitAnim.start();
        //发送者姓名
        planeSenderPerson.setText(userInfo.data);
    }

    @Override
    public void stop() {
        // Cancelling is skipped when no gift is showing, because the sets are only built by
        // showGift. The shared factory is stopped before the base class resets its own state.
        if (isShowing) {
            cloudsTransmitAnim.cancel();
            planeOneTransmitAnim.cancel();
            GiftAnimationFactory.getInstance().stop();
        }
        super.stop();
    }

    @Override
    public void recycle() {
        super.recycle();
        planeOneContainer = null;
        planeSenderPerson = null;
        planeOneTransmitAnim = null;
        cloudsTransmitAnim = null;
    }
}
