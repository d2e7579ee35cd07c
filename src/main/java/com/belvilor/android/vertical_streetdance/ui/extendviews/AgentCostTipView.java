/*
 * Shows a one-line tip bar that slides in from the top and then removes itself. showTipView sets
 * the height, sets the text, plays the slide-in animation and schedules hideTipView(true) for 3
 * seconds later. hideTipView either removes the view at once or plays the slide-out animation and
 * removes it when that animation ends. Removal detaches the view from the hosting Activity's
 * content frame, so the view must already be added there and have layout params before showTipView
 * is called.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;

/**
 * 流量计费提示
 */
public class AgentCostTipView extends RelativeLayout {

    /**
     * Kept from construction and used to load animations, to convert dp to pixels and, when it is
     * an Activity, to reach the content frame for removal.
     */
    private Context mContext;

    private TextView mAgentTipTv;

    public AgentCostTipView(Context context) {
        super(context);
        init(context);
    }

    public AgentCostTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflates into this view, so the layout must contain a TextView with id tv_agent_tip or
        // the next line yields null.
        LayoutInflater.from(mContext).inflate(R.layout.layer_agent_tip, this);
        mAgentTipTv = (TextView) findViewById(R.id.tv_agent_tip);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void showTipView(String tipMsg) {
        // getLayoutParams() is null until the view has a parent, so this call needs the view
        // attached first; the 48dp height is converted to pixels for the current screen.
        getLayoutParams().height = ScreenUtil.dip2px(mContext, 48f);

        mAgentTipTv.setText(tipMsg);

        setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext,
                R.anim.slide_in_top);
        // Clearing first stops any animation still running on the text, such as a slide-out,
        // before the slide-in starts.
        mAgentTipTv.clearAnimation();
        mAgentTipTv.startAnimation(animation);

        // 3 * 1000 ms gives a 3 second display, after which the bar slides out with animation.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideTipView(true);
            }
        }, 3 * 1000);
    }

    /**
     * false removes the bar immediately; true plays slide_out_top on the text and removes the bar
     * only when that animation ends.
     */
    public void hideTipView(boolean needAnimation) {
        if (!needAnimation) {
            removeTipView();
        } else {
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.slide_out_top);
            // Keeps the text at the animation's end position so it does not jump back into view
            // before removal.
            animation.setFillAfter(true);
            mAgentTipTv.clearAnimation();
            mAgentTipTv.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal waits for the end of the slide-out, so the bar stays attached while
                    // the animation runs.
                    removeTipView();
                }
            });

        }
    }

    /**
     * Detaches this view from the Activity's android.R.id.content frame. It does nothing when the
     * context is not an Activity or the Activity is finishing. Any exception, such as a failed
     * cast of the content view, is logged and not rethrown.
     */
    private void removeTipView() {
        try {
            if (mContext instanceof Activity) {
                if (!((Activity) mContext).isFinishing()) {
                    ((ViewGroup) ((Activity) mContext).getWindow().findViewById(android.R.id.content)).removeView(this);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

}
