/*
 * Runs an Alipay payment on a background thread and reports the outcome as a local broadcast whose
 * action encodes the result status, so callers register a receiver instead of getting a return
 * value.
 */
package com.belvilor.android.vertical_streetdance.pay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.pay.content.AliPayResult;

public class AliPay {

	public void startPay(final Activity activity, final String payInfo) {
		// 必须异步调用
		Thread payThread = new Thread(new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// 调用支付接口
				AliPayResult result = new AliPayResult(alipay.pay(payInfo, true));
				Intent resultIntent = new Intent();
				// Limits the intent to this app's own package.
				resultIntent.setPackage(activity.getPackageName());
				String resultStatus = result.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {//支付成功
					resultIntent.setAction("action_alipay_success");
				}else if(TextUtils.equals(resultStatus, "8000")) {//支付结果确认中
					resultIntent.setAction("action_alipay_waiting");
				}else if(TextUtils.equals(resultStatus, "6001")) {//支付取消
					resultIntent.setAction("action_alipay_cancel");
				}else {//支付失败
					resultIntent.setAction("action_alipay_fail");
				}
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(resultIntent);
			}
		});
		payThread.start();
	}
}
