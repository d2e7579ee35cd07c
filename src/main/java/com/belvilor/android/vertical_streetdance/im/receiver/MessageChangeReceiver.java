/*
 * Passes each local broadcast whose action is "action_im_message_change" to its callback and
 * ignores every other intent. It builds no filter of its own, so the code that registers it must
 * supply one with that action.
 */
package com.belvilor.android.vertical_streetdance.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 私信消息变动接收方（本地广播 action_im_message_change）
 */
public class MessageChangeReceiver extends BroadcastReceiver {

	private ReceiverCallBack mReceiverCallBack;

	public MessageChangeReceiver(ReceiverCallBack receiverCallBack) {
		mReceiverCallBack = receiverCallBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && "action_im_message_change".equals(intent.getAction()) && mReceiverCallBack != null) {
			mReceiverCallBack.onReceiverCallBack(intent);
		}
	}
}
