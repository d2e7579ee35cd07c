/*
 * A banner with a user picture and a count of new feed messages, which slides in and out from the
 * top. Both constructors inflate the same layout and cache the picture and count views.
 * setTipCount hides the banner for counts of zero or less but never makes it visible; only
 * animShowView does that, so callers set the count and then call animShowView to reveal it.
 */
package com.belvilor.android.vertical_streetdance.dynamic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import de.hdodenhof.circleimageview.CircleImageView;

public class DynamicMsgTipView extends LinearLayout {

	private CircleImageView mUserPicIv;
	private TextView mTipCountTv;

	public DynamicMsgTipView(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.layer_dynamic_tip, this);
		mUserPicIv = (CircleImageView)findViewById(R.id.iv_user_pic);
		mTipCountTv = (TextView)findViewById(R.id.tv_tip_count);
	}

	public DynamicMsgTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.layer_dynamic_tip, this);
		mUserPicIv = (CircleImageView)findViewById(R.id.iv_user_pic);
		mTipCountTv = (TextView)findViewById(R.id.tv_tip_count);
	}

	public void setUserPic(String picUrl) {
		// When StringUtil.isNotNull rejects the URL, the current picture stays as it is.
		if (mUserPicIv != null && StringUtil.isNotNull(picUrl)) {
			ImageLoaderUtil.loadImage(picUrl, mUserPicIv, R.drawable.ic_me_user);
		}
	}

	public void setTipCount(int tipCount) {
		if (tipCount <= 0) {
			setVisibility(View.GONE);
		} else {
			// Counts above nine are capped in the label: 12 gives 9+条, while 3 gives 3条.
			mTipCountTv.setText(tipCount>9?"9+条":tipCount + "条");
		}
	}

	public void animShowView(){
		setVisibility(View.VISIBLE);
		// Drops any animation still running, so the slide-in starts from a clean state.
		clearAnimation();

		Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
		startAnimation(inAnim);
	}

	public void animHideView(){
		clearAnimation();

		Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
		startAnimation(outAnim);

		outAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The banner stays in the layout while it slides out and is set to GONE only once
				// the animation ends.
				DynamicMsgTipView.this.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
}
