/*
 * Forwards local broadcasts whose action is "attend_receiver" to the callback given at
 * construction. getIntentFilter supplies the matching filter for registering the receiver. Any
 * other intent, or a receiver built with a null callback, is ignored.
 */
package com.belvilor.android.vertical_streetdance.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 关注状态变动接收方（本地广播 attend_receiver）
 */
public class AttendReceiver extends BroadcastReceiver {

	private ReceiverCallBack mReceiverCallBack;

	public AttendReceiver(ReceiverCallBack receiverCallBack) {
		mReceiverCallBack = receiverCallBack;
	}

	public IntentFilter getIntentFilter() {
		return new IntentFilter("attend_receiver");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && "attend_receiver".equals(intent.getAction()) && mReceiverCallBack != null) {
			mReceiverCallBack.onReceiverCallBack(intent);
		}
	}
}
