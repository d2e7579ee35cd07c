/*
 * Base layout for login controller views: each constructor casts the context to
 * LoginControllerActivity into mActivity, so other contexts fail, then calls the subclass's
 * initView.
 */
package com.belvilor.android.vertical_streetdance.ui.logincontrollerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;

public abstract class AbsControllerView extends RelativeLayout {

	public LoginControllerActivity mActivity;

	public AbsControllerView(Context context) {
		super(context);
		init();
	}

	public AbsControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Runs inside the superclass constructor, so initView executes before subclass field
	 * initializers.
	 */
	private void init() {
		mActivity = (LoginControllerActivity) getContext();
		initView();
	}

	/**
	 * 初始化布局
	 */
	public abstract void  initView();
	
	/**
	 * 是否响应返回键
	 */
	public abstract boolean canPressBack();
}
