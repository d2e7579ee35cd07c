/*
 * Sends a WeChat PayReq filled field by field from an Order. A local failure broadcast is sent
 * instead when WeChat is missing or unsupported, or when the request cannot be sent.
 */
package com.belvilor.android.vertical_streetdance.pay;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.pay.content.Order;
import com.belvilor.android.vertical_streetdance.wxapi.WXAgent;

/**
 * 微信客户端支付：用服务端下单返回的签名参数发起支付。
 * 支付结果由微信回调后以 action_wx_pay_* 广播给 PayActivity；发起失败时直接广播失败
 */
public class WXPay {

	public void startPay(Order order) {
		if (!WXAgent.isWXInstallAndSupport()) {
			sendFail();
			return;
		}
		PayReq req = new PayReq();
		req.appId = order.appid;
		req.partnerId = order.partnerid;
		req.prepayId = order.prepayid;
		req.nonceStr = order.noncestr;
		req.timeStamp = order.timestamp;
		req.packageValue = order.packageValue;
		req.sign = order.sign;
		// A false result means the request never reached WeChat, so no callback will follow and
		// the failure has to be broadcast here.
		if (!WXAgent.createWXAPI().sendReq(req)) {
			sendFail();
		}
	}

	private void sendFail() {
		// Sent through the application context so no Activity is needed; the broadcast stays
		// inside this app.
		LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_wx_pay_fail"));
	}
}
