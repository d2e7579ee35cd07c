/*
 * Runs a timed falling-image effect. Each start fills the layout with 30 image children placed
 * above the top edge, and one frame-driven animator moves them down until the given duration
 * passes. startWaCoinRain stores the user info that each child reads in its constructor to choose
 * its picture, then posts reset and the animator start to the UI queue. When the time runs out,
 * the children are removed, the running flag is cleared and the stop listener, if one is set, is
 * told.
 */
package com.belvilor.android.vertical_streetdance.live.txy.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.TimeAnimator;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;

import java.util.Random;

/**
 * 直播间落雨动画
 */
public class Board extends FrameLayout {
    public static final int NUM_CATS = 30;
    private TimeAnimator mAnim;
    private boolean isRunning;
    private OnRainStopListener mRainStopListener;
    private ImExtUserInfo mUserInfo;

    static Random sRNG = new Random();
    /**
     * Linear interpolation from a to b by f; for example lerp(100, 300, 0.25) is 150.
     */
    static float lerp(float a, float b, float f) {
        return (b - a) * f + a;
    }
    /**
     * Random value in [a, b), drawn from the one Random shared by every instance.
     */
    static float randfrange(float a, float b) {
        return lerp(a, b, sRNG.nextFloat());
    }

    public Board(Context context) {
        super(context);
    }

    /**
     * 下落的图片
     */
    public class FlyingCat extends ImageView {
        public static final float VMIN = 100f;
        public static final float VMAX = 300f;

        /**
         * Depth in [0, 1), assigned by Board.reset before reset is called here; it sets the fall
         * speed.
         */
        public float z;
        public float dist;
        public float v;
        public float vr;

        /**
         * Reads the enclosing Board's user info, so that info must be set before the children are
         * built. A "wabi_fall" type gets the bundled rain drawable, a diamond rain loads rainPic
         * with that drawable as fallback, and any other case loads no image.
         */
        public FlyingCat(Context context, AttributeSet as) {
            super(context, as);
            if (mUserInfo != null) {
                if ("wabi_fall".equals(mUserInfo.donate_type)) {
                    ImageLoaderUtil.loadImage(R.drawable.live_ic_rain, this);
                } else if (mUserInfo.isDiamondRain()) {
                    ImageLoaderUtil.loadImage(mUserInfo.rainPic, this, R.drawable.live_ic_diamond_rain);
                }
            }
        }

        @TargetApi(11)
        public void reset() {
            // Both ends are 1.3, so the scale is 1.3 whatever the depth.
            float zScale = lerp(1.3f, 1.3f, z);
            float density = ScreenUtil.getDensity(getContext());
            //根据像素密度调整图片大小
            if (density <= 1.5) {
                setScaleX(density / 2);
                setScaleY(density / 2);
            } else {
                setScaleX(zScale);
                setScaleY(zScale);
            }
            // Board.reset overwrites this X right after the call.
            setX(randfrange(0, Board.this.getHeight() - getHeight() * zScale));
            // A negative Y starts the image above the top edge, up to the board height minus the
            // scaled image height, so the images enter at different times.
            setY(-randfrange(0, Board.this.getHeight() - getHeight() * zScale));

            // Speed runs from 100 to 300 by depth; z = 0.25 gives 150.
            v = lerp(VMIN, VMAX, z);
            dist = 0f;
        }

        @TargetApi(11)
        public void update(float dt) {
            // dist accumulates the distance travelled; only the Y move changes what is shown.
            dist += v * dt;
            setY(getY() + v * dt);
        }

    }

    /**
     * 重置落雨界面,
     * @param duration 持续时间,
     */
    @TargetApi(11)
    private void reset(final long duration) {
        // Drops the images of any earlier run so each start has exactly NUM_CATS.
        removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < NUM_CATS; i++) {
            final FlyingCat nv = new FlyingCat(getContext(), null);
            addView(nv, lp);
            // Squaring i / 30 skews depths low, so most images fall near VMIN; i = 15 gives 0.25.
            nv.z = i / (float) NUM_CATS;
            nv.z *= nv.z;
            nv.reset();
            nv.setX(randfrange(0, getWidth()));
        }

        // Cancels the previous animator so two never drive the children at once.
        if (mAnim != null) {
            mAnim.cancel();
        }
        mAnim = new TimeAnimator();
        mAnim.setInterpolator(new AccelerateInterpolator());
        mAnim.setTimeListener(new TimeAnimator.TimeListener() {

            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                for (int i = 0; i < getChildCount(); i++) {
                    View v = getChildAt(i);
                    if (v instanceof FlyingCat) {
                        final FlyingCat nv = (FlyingCat) v;
                        // Milliseconds are scaled by 1/80, so a 16 ms frame at speed 100 moves 20
                        // pixels.
                        nv.update(deltaTime / 80f);
                    }

                }
                // totalTime counts from start, so the rain ends once the requested duration in
                // milliseconds has passed.
                if (totalTime > duration) {
                    Board.this.removeAllViews();
                    mAnim.cancel();
                    isRunning = false;
                    if (null != mRainStopListener) {
                        mRainStopListener.onRainStop();
                    }
                }
            }

        });
    }

    /**
     * 启动rain动画,
     * @param duration 持续时间,
     */
    public void startWaCoinRain(ImExtUserInfo userInfo, final long duration) {
        this.mUserInfo = userInfo;
        // Posting defers reset to the UI queue, where the board's size is used for placement;
        // isRunning turns true only after the animator starts.
        post(new Runnable() {

            @Override
            public void run() {
                reset(duration);
                mAnim.start();
                isRunning = true;
            }
        });
    }

    /**
     * 设置落雨结束监听,
     * @param rainStopListener 落雨结束监听,
     */
    public void setRainStopListener(OnRainStopListener rainStopListener) {
        this.mRainStopListener = rainStopListener;
    }

    /**
     * 动画是否正在执行,
     * @return true | false
     */
    public boolean isAnimateRunning() {
        return  isRunning;
    }

    /**
     * 当View脱离窗口时,取消落雨动画,
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching only cancels; isRunning keeps its value and the listener is not called.
        if (mAnim != null) {
            mAnim.cancel();
        }
    }

    public interface OnRainStopListener {
        /**
         * 雨停止时调用
         */
        public void onRainStop();
    }

}
