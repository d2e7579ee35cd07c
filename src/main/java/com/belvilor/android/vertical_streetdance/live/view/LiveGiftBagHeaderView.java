/*
 * Shows the header above the gift bag list in one of two forms, chosen by whether the gift bag has
 * been grabbed. All three constructors inflate the same layout into this view and look up the
 * child views from it. setHeaderValue must be called afterwards to fill in and reveal one of the
 * two forms.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.content.LiveGiftBagContent;

public class LiveGiftBagHeaderView extends RelativeLayout {

	/**
	 * Views of the grabbed form, which adds a money line to the title and description.
	 */
	private LinearLayout mLoginLayout;
	private TextView mLoginTitle;
	private TextView mLoginMoney;
	private TextView mLoginDes;

	/**
	 * Views of the not-grabbed form, which shows only a title and description.
	 */
	private LinearLayout mUnLoginLayout;
	private TextView mUnLoginTitle;
	private TextView mUnLoginDes;
	
	
	public LiveGiftBagHeaderView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_live_gift_bag_header_view, this);
		
		mUnLoginLayout = (LinearLayout) findViewById(R.id.llayout_unlogin_header);
		mUnLoginTitle = (TextView) findViewById(R.id.tv_unlogin_title);
		mUnLoginDes = (TextView) findViewById(R.id.tv_unlogin_desc);
		
		mLoginLayout = (LinearLayout) findViewById(R.id.llayout_login_header);
		mLoginTitle = (TextView) findViewById(R.id.tv_login_title);
		mLoginMoney = (TextView) findViewById(R.id.tv_login_money);
		mLoginDes = (TextView) findViewById(R.id.tv_login_desc);
	}

	public LiveGiftBagHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_live_gift_bag_header_view, this);
		
		mUnLoginLayout = (LinearLayout) findViewById(R.id.llayout_unlogin_header);
		mUnLoginTitle = (TextView) findViewById(R.id.tv_unlogin_title);
		mUnLoginDes = (TextView) findViewById(R.id.tv_unlogin_desc);
		
		mLoginLayout = (LinearLayout) findViewById(R.id.llayout_login_header);
		mLoginTitle = (TextView) findViewById(R.id.tv_login_title);
		mLoginMoney = (TextView) findViewById(R.id.tv_login_money);
		mLoginDes = (TextView) findViewById(R.id.tv_login_desc);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveGiftBagHeaderView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(getContext(), R.layout.include_live_gift_bag_header_view, this);
		
		mUnLoginLayout = (LinearLayout) findViewById(R.id.llayout_unlogin_header);
		mUnLoginTitle = (TextView) findViewById(R.id.tv_unlogin_title);
		mUnLoginDes = (TextView) findViewById(R.id.tv_unlogin_desc);
		
		mLoginLayout = (LinearLayout) findViewById(R.id.llayout_login_header);
		mLoginTitle = (TextView) findViewById(R.id.tv_login_title);
		mLoginMoney = (TextView) findViewById(R.id.tv_login_money);
		mLoginDes = (TextView) findViewById(R.id.tv_login_desc);
	}
	
	/**
	 * Both forms are hidden first and then exactly one is shown, so repeated calls with different
	 * content never leave both visible. content is dereferenced at once, so it must not be null.
	 */
	public void setHeaderValue(LiveGiftBagContent content) {
		mLoginLayout.setVisibility(View.GONE);
		mUnLoginLayout.setVisibility(View.GONE);
		if(content.isGrabbed) {
			mLoginLayout.setVisibility(View.VISIBLE);
			mLoginTitle.setText(content.firstMsg);
			// The money value is put after a currency sign through %1$s. For example, a
			// giftPackMoney of 8 shows as "￥8".
			mLoginMoney.setText(String.format("￥%1$s", content.giftPackMoney));
			mLoginDes.setText(content.secondMsg);
		} else {
			mUnLoginLayout.setVisibility(View.VISIBLE);
			// The same firstMsg and secondMsg fields feed either form. Only the views they land in
			// differ.
			mUnLoginTitle.setText(content.firstMsg);
			mUnLoginDes.setText(content.secondMsg);
		}
	}
}
