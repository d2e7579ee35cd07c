/*
 * Shows a join banner for an entering user. showGift ignores info without a join effect, calls the
 * parent's showGift, then startAnimation fills the name and level, builds left-to-right gradients
 * from the effect's hex colors and slides the name row in. stop clears isShowing and hides the row
 * before handing over to the parent class. All colors are read from info.joinEffect on each call.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.view.AbsLiveFragmentChildView;

public class LiveJoinEnterView extends AbsLiveFragmentChildView {

	private TextView mEnterLevelTv;
	private TextView mEnterNameTv;
	private RelativeLayout mEnterNameLv;
	private LinearLayout mEnterBg;
	
	/**
	 * 顶部渐变色线
	 */
	private View mTransLineTopIv;
	/**
	 * 底部渐变色线
	 */
	private View mTransLineBottomIv;

	public LiveJoinEnterView(Context context) {
		super(context);
		initView();
	}

	/**
	 * This constructor is used when the view is inflated from a layout file.
	 */
	public LiveJoinEnterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.live_join_enter_view, this);
		mTransLineTopIv = findViewById(R.id.line_top_iv);
		mTransLineBottomIv = findViewById(R.id.line_bottom_iv);
		mEnterLevelTv =  (TextView) findViewById(R.id.enter_level_tv);
		mEnterNameTv = (TextView) findViewById(R.id.enter_name_tv);
		mEnterNameLv = (RelativeLayout) findViewById(R.id.enter_name_lv);
		mEnterBg = (LinearLayout) findViewById(R.id.enter_view_bg);
	}

	@Override
	public void recycle() {

	}

	@Override
	public void showGift(ImExtUserInfo info) {
		// Both checks come before super.showGift, so ignored info never reaches the parent.
		if (info == null || info.joinEffect == null) {
			return;
		}
		super.showGift(info);
		startAnimation(info);
	}

	private void startAnimation(ImExtUserInfo info) {
		// Three trailing spaces pad the name text.
		mEnterNameTv.setText(info.data+"   ");
		// 顶部渐变色线
		int lineLeftColor = Color.parseColor("#" + info.joinEffect.lineLeft);
		int lineMidColor = Color.parseColor("#" + info.joinEffect.lineMid);
		int lineRightColor = Color.parseColor("#" + info.joinEffect.lineRight);
		int[] colors = { lineLeftColor, lineMidColor, lineRightColor };
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, colors);
		// One drawable backs both the top and the bottom line, so both show the same gradient.
		gd.mutate();
		mTransLineTopIv.setBackgroundDrawable(gd);
		// 底部渐变色线
		mTransLineBottomIv.setBackgroundDrawable(gd);

		// For example, level 12 gives "Lv.12".
		mEnterLevelTv.setText(String.format("Lv.%1$s", info.level));
		mEnterLevelTv.setTextColor(Color.parseColor("#" + info.joinEffect.font));

		// 背景渐变色
		int contentLeftColor = Color.parseColor("#"
				+ info.joinEffect.contentLeft);
		int contentMidColor = Color.parseColor("#" + info.joinEffect.contentMid);
		int contentRightColor = Color.parseColor("#"
				+ info.joinEffect.contentRight);
		int[] bg = { contentLeftColor, contentMidColor, contentRightColor };
		GradientDrawable bgDrawable = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, bg);
		bgDrawable.mutate();
		mEnterBg.setBackgroundDrawable(bgDrawable);

		// Moves the name row from -300 px to its laid-out position in 1000 ms at constant speed;
		// the listener applies each value as translationX.
		ValueAnimator nameAnimator = ValueAnimator.ofFloat(-300, 0);
		nameAnimator.setTarget(mEnterNameLv);
		nameAnimator.setInterpolator(new LinearInterpolator());
		nameAnimator.setDuration(1000);
		nameAnimator
				.addUpdateListener(new AnimatorUpdateListener() {

					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						mEnterNameLv.setTranslationX((Float) animation
								.getAnimatedValue());
					}
				});
		// Made visible right before start so the first frame shows the row at its starting offset.
		mEnterNameLv.setVisibility(View.VISIBLE);
		nameAnimator.start();
	}

	@Override
	public void stop() {
		isShowing = false;
		// Hidden here so the next banner stays hidden until startAnimation shows it.
		mEnterNameLv.setVisibility(View.GONE);
		super.stop();
	}
}
