/*
 * Draws the message icon and an unread-count badge in its top-right corner, both built in code.
 * The badge value comes from ImUserInfoManager. It is read once when the view is attached and
 * again each time a local broadcast with action action_im_message_change reaches
 * MessageChangeReceiver, which calls back onReceiverCallBack. The receiver exists only between
 * attach and detach, so a detached view gets no updates.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.manager.ImUserInfoManager;
import com.belvilor.android.vertical_streetdance.im.receiver.MessageChangeReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;

/**
 * The private-message button of the live room: a message icon with the unread private message
 * count on its corner ("99+" above 99), kept up to date while shown.
 */
public class MessageTipsView extends FrameLayout implements ReceiverCallBack {

	private TextView mCountTv;
	private MessageChangeReceiver mReceiver;

	public MessageTipsView(Context context) {
		super(context);
		init();
	}

	public MessageTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MessageTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		ImageView icon = new ImageView(getContext());
		icon.setImageResource(R.drawable.live_ic_message);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(icon, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mCountTv = new TextView(getContext());
		mCountTv.setTextColor(Color.WHITE);
		mCountTv.setTextSize(9);
		mCountTv.setGravity(Gravity.CENTER);
		mCountTv.setBackgroundResource(R.drawable.ic_unread_count_small);
		mCountTv.setVisibility(GONE);
		// A fixed 14 dp height with wrapped width lets the badge widen for two or three
		// characters.
		addView(mCountTv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(getContext(), 14), Gravity.TOP | Gravity.RIGHT));
	}

	public void updateCount() {
		long count = ImUserInfoManager.getInstance().getImUnReadMsgCount();
		// For example, 150 shows "99+", 7 shows "7", and 0 or less hides the badge.
		mCountTv.setVisibility(count > 0 ? VISIBLE : GONE);
		mCountTv.setText(count > 99 ? "99+" : String.valueOf(count));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A fresh receiver on each attach is paired with the unregister on detach, so attach and
		// detach cycles keep at most one registration.
		mReceiver = new MessageChangeReceiver(this);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter("action_im_message_change"));
		// Reading the count right after registering picks up changes made while the view was
		// detached.
		updateCount();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
			// Clearing the reference makes a second detach skip the unregister.
			mReceiver = null;
		}
	}

	@Override
	public void onReceiverCallBack(Intent intent) {
		updateCount();
	}
}
