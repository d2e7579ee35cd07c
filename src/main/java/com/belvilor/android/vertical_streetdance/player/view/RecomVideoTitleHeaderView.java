/*
 * Shows a title bar with a left label and an optional clickable right label, inflated from a
 * layout; callers set the texts and can show or hide the whole bar.
 */
package com.belvilor.android.vertical_streetdance.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;

@Deprecated
public class RecomVideoTitleHeaderView extends LinearLayout{

	private LinearLayout mRecommentTitleLayout;
	private TextView mLeftTitle,mRightTitle;
	
	
	/**
	 * All three constructors inflate the same layout and look up the same three views.
	 */
	public RecomVideoTitleHeaderView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_video_header_title, this);
		mRecommentTitleLayout = (LinearLayout) findViewById(R.id.llayout_recomment_video_title);
		mLeftTitle = (TextView) findViewById(R.id.tv_left_title);
		mRightTitle = (TextView) findViewById(R.id.tv_right_title);
	}
	
	public RecomVideoTitleHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_video_header_title, this);
		mRecommentTitleLayout = (LinearLayout) findViewById(R.id.llayout_recomment_video_title);
		mLeftTitle = (TextView) findViewById(R.id.tv_left_title);
		mRightTitle = (TextView) findViewById(R.id.tv_right_title);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RecomVideoTitleHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_video_header_title, this);
		mRecommentTitleLayout = (LinearLayout) findViewById(R.id.llayout_recomment_video_title);
		mLeftTitle = (TextView) findViewById(R.id.tv_left_title);
		mRightTitle = (TextView) findViewById(R.id.tv_right_title);
	}
	
	/**
	 * The text is set as given, without any check for empty values.
	 */
	public void setLeftTitle(String leftTitle) {
		mLeftTitle.setText(leftTitle);
	}

	/**
	 * The label is hidden first and shown only for non-empty text, so null or empty text hides it;
	 * the listener is attached only in that case, so an earlier listener stays on the hidden
	 * label.
	 */
	public void setRightTitle(String rightTitle, View.OnClickListener onClickListener) {
		mRightTitle.setVisibility(GONE);
		if (StringUtil.isNotNull(rightTitle)) {
			mRightTitle.setVisibility(VISIBLE);
			mRightTitle.setText(rightTitle);
			mRightTitle.setOnClickListener(onClickListener);
		}
        
	}
	
	/**
	 * Toggles the whole bar, the right label included.
	 */
	public void setVisibile(boolean show) {
		mRecommentTitleLayout.setVisibility(show ? VISIBLE : GONE);
	}
	
	/**
	 * Gives callers direct access to the right label, beyond what setRightTitle sets.
	 */
	public TextView getRightTitle() {
		return mRightTitle;
	}
}
