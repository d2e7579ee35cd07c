/*
 * A LinearLayout that inflates the negative-feedback layout into itself; all three constructors
 * share init, which fixes its size and blue background.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilor.android.vertical_streetdance.R;

public class NegativeFeedBackView extends LinearLayout{

	
	
	public NegativeFeedBackView(Context context) {
		super(context);
		init();
	}
	
	public NegativeFeedBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public NegativeFeedBackView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){

		LayoutInflater.from(getContext()).inflate(R.layout.layer_negative_feedback_view, this);
		// ViewGroup.LayoutParams sizes are in pixels, so this is 300 by 200 px; inflating the view
		// from XML under a parent replaces these params.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(300,200);
		setLayoutParams(layoutParams);
		setBackgroundColor(getResources().getColor(R.color.blue_normal));
	}
}
