/*
 * Dispatches an already-created Order to a payment channel: WeChat natively in the Waqu app,
 * WeChat through a web page activity elsewhere, and Alipay for every other pay type. The string
 * constants double as the values OrderTask uses to choose its endpoint and parameters.
 */
package com.belvilor.android.vertical_streetdance.pay.task;

import android.app.Activity;

import com.belvilor.android.vertical_streetdance.pay.AliPay;
import com.belvilor.android.vertical_streetdance.pay.WXPay;
import com.belvilor.android.vertical_streetdance.pay.content.Order;
import com.belvilor.android.vertical_streetdance.utils.AppManagerUtil;
import com.belvilor.android.vertical_streetdance.wxapi.WXPayWebViewActivity;

public class PayTask {

	public static final String TYPE_WXPAY = "wechat";
	public static final String TYPE_ALIPAY = "alipay";
	public static final String TYPE_BUY_DIAMOND = "wadiamond";
	public static final String TYPE_BUY_WACOIN = "wacoin";

	/**
	 * 启动支付
	 * @param activity
	 * @param payType 支付方式
	 * @param order 订单信息
	 */
	public void startPay(Activity activity, String payType, Order order) {
		// Any value other than "wechat", including null, falls through to Alipay, which reads
		// order.alipayOrderInfo, so order must not be null there.
		if(PayTask.TYPE_WXPAY.equals(payType)) {
			if(AppManagerUtil.isWaquApp()) {
				WXPay reqWrapper = new WXPay();
				reqWrapper.startPay(order);
			}else {
				WXPayWebViewActivity.invoke(activity, order);
			}
		}else {
			AliPay aliPay = new AliPay();
			aliPay.startPay(activity, order.alipayOrderInfo);
		}
	}
}
