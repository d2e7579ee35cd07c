/*
 * Title bar whose layout holds a back control, three action controls and a centre title, all
 * exposed as public fields for callers to configure. Only the back control gets a listener here,
 * and tapping it finishes the hosting activity.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;

public class FadingActionBar  extends RelativeLayout implements  View.OnClickListener{
	public TextView mBackBtn;// 返回键
	public ImageButton mFirstBtn;
	public ImageButton mSecondBtn;
	public TextView mThirdBtn;
	public TextView mCenterTv;//标题栏
	
	public FadingActionBar(Context context) {
		super(context);
		init();
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FadingActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public FadingActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_fading_action_bar, this);
		mBackBtn = (TextView) findViewById(R.id.img_back);
		mFirstBtn = (ImageButton) findViewById(R.id.imgbtn_fisrt_action);
		mSecondBtn = (ImageButton) findViewById(R.id.imgbtn_second_action);
		mThirdBtn = (TextView) findViewById(R.id.imgbtn_third_action);
		mCenterTv = (TextView) findViewById(R.id.tv_center);
		mBackBtn.setOnClickListener(this);
	}

	public void setTitle(String titleName){
		// A title that StringUtil.isNull rejects hides the centre text entirely rather than
		// showing it blank.
		if(StringUtil.isNull(titleName)){
			mCenterTv.setVisibility(View.GONE);
		}else{
			mCenterTv.setVisibility(View.VISIBLE);
			mCenterTv.setText(titleName);
		}
	}
	@Override
	public void onClick(View view) {
		// With any context that is not an Activity, the tap does nothing.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}
}
