package com.belvilor.android.vertical_streetdance.im.receiver;

import android.content.Intent;

/**
 * 广播接收器返回接口.
 * 
 */
public interface ReceiverCallBack {
	/**
	 * 监听回调.
	 * 
	 * @param intent
	 */
	void onReceiverCallBack(Intent intent);
}
