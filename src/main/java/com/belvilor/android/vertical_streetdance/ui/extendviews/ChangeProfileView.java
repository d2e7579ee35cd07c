/*
 * Shows four profile choices, each an inflated child view holding its own flag image, and marks
 * the one matching the profile stored through PrefsUtil. Callers attach one shared click listener
 * to all four and tell the choices apart by comparing the clicked view with the public fields.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;

public class ChangeProfileView extends LinearLayout {
	public View mMenView;
	public View mWoMenView;
	public View mOldView;
	public View mChildView;
	
	public ChangeProfileView(Context context) {
		super(context);
		init();
	}
	public ChangeProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layer_change_profile_view, this);
		mMenView = findViewById(R.id.view_profile_men);
		mWoMenView = findViewById(R.id.view_profile_women);
		mOldView = findViewById(R.id.view_profile_old);
		mChildView = findViewById(R.id.view_profile_child);
	}
	
	public void setBackGroundCorlor(int color){
		// Colours the layer view inside the inflated layout, not this container itself.
		findViewById(R.id.v_profile_layer).setBackgroundColor(color);
	}
	
	public void showCurrentFlag(){
		// The child option is made visible on every call before the flags are set.
		mChildView.setVisibility(View.VISIBLE);
		// Each branch shows exactly one flag and hides the other three. A stored profile matching
		// none of the four names leaves every flag as it was. getProfile is called again for each
		// comparison.
		if ("general_child".equals(PrefsUtil.getProfile())) {
			// Each flag is looked up inside its own option view, because all four options use the
			// same child id.
			mChildView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.VISIBLE);
			mMenView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.GONE);
			mWoMenView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.GONE);
			mOldView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.GONE);
		}else if ("general_aged".equals(PrefsUtil.getProfile())) {
			mChildView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.GONE);
			mMenView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.GONE);
			mWoMenView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.GONE);
			mOldView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.VISIBLE);
		}else if ("general_men".equals(PrefsUtil.getProfile())) {
			mChildView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.GONE);
			mMenView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.VISIBLE);
			mWoMenView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.GONE);
			mOldView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.GONE);
		}else if ("general_women".equals(PrefsUtil.getProfile())) {
			mChildView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.GONE);
			mMenView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.GONE);
			mWoMenView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.VISIBLE);
			mOldView.findViewById(R.id.iv_profile_changed_flag).setVisibility(View.GONE);
		}
	}
	public void setOnViewListener(OnClickListener listener){
		// The same listener receives clicks from all four options and has to compare the clicked
		// view with the public fields.
		mChildView.setOnClickListener(listener);
		mMenView.setOnClickListener(listener);
		mWoMenView.setOnClickListener(listener);
		mOldView.setOnClickListener(listener);
	}
	
}
