/*
 * Broadcast receiver that passes friend-cancel and friend-apply intents to the callback given at
 * construction. Other actions and a null intent are ignored.
 */
package com.belvilor.android.vertical_streetdance.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 好友变动接受方
 * 
 * 
 */
public class FriendChangeReceiver extends BroadcastReceiver {

	private ReceiverCallBack mReceiverCallBack;

	public FriendChangeReceiver(ReceiverCallBack receiverCallBack) {
		mReceiverCallBack = receiverCallBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && ("action_cancel_friend".equals(intent.getAction()) || "action_apply_friend".equals(intent.getAction()))) {
			// A null callback is allowed and turns matching broadcasts into no-ops.
			if(mReceiverCallBack != null){
				mReceiverCallBack.onReceiverCallBack(intent);
			}
		}
	}
}
