/*
 * Shows an entrance effect as a background image with a second image laid over it, with both sized
 * and placed from the screen width.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.EnterEffect;

/**
 * 主播进入特效
 */
public class PersonalEnterEffectView extends LinearLayout {

    private ImageView mEnterBgImg;
    private ImageView mEnterMaterImg;

    /**
     * After inflating, forces full-width, wrap-content layout params and vertical orientation; the
     * other constructors repeat these steps.
     */
    public PersonalEnterEffectView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_personal_enter_effect_view, this);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
        mEnterBgImg = (ImageView) findViewById(R.id.img_enter_bg);
        mEnterMaterImg = (ImageView) findViewById(R.id.img_enter_master);
    }

    public PersonalEnterEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_personal_enter_effect_view, this);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
        mEnterBgImg = (ImageView) findViewById(R.id.img_enter_bg);
        mEnterMaterImg = (ImageView) findViewById(R.id.img_enter_master);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PersonalEnterEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_personal_enter_effect_view, this);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
        mEnterBgImg = (ImageView) findViewById(R.id.img_enter_bg);
        mEnterMaterImg = (ImageView) findViewById(R.id.img_enter_master);
    }

    /**
     * A null effect leaves both images and their layout params as they were.
     */
    public void setEnterEffect(EnterEffect enterEffect) {
        if (enterEffect != null) {
            ImageLoaderUtil.loadImage(enterEffect.totalBg, mEnterBgImg, R.drawable.transparent);
            ImageLoaderUtil.loadImage(enterEffect.master, mEnterMaterImg, R.drawable.transparent);
            ViewGroup.LayoutParams bgParams = mEnterBgImg.getLayoutParams();
            // Integer math keeps the 38:360 ratio of screen width: on a 1080 px screen, 1080 × 38
            // = 41040, and 41040 / 360 = 114 px of height.
            bgParams.height = ScreenUtil.getScreenWidth(getContext()) * 38 / 360;
            // Screen width minus one padding on each side.
            int allWidth = ScreenUtil.getScreenWidth(getContext()) - getResources().getDimensionPixelSize(R.dimen.global_padding_15) * 2;
            // The cast requires the overlay image's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams materParams = (RelativeLayout.LayoutParams) mEnterMaterImg.getLayoutParams();
            // Puts the overlay at 16.8% of the padded width, then shifts it by one padding. With a
            // 45 px padding on a 1080 px screen, (1080 − 90) × 0.168 + 45 = 211.32, which is
            // truncated to 211 px.
            materParams.leftMargin = (int) (allWidth * 0.168 + getResources().getDimensionPixelSize(R.dimen.global_padding_15));
        }
    }
}
