/*
 * Gson response for order creation: success and msg report the outcome, alipayOrderInfo is handed
 * to AliPay, and the remaining string fields carry payment request data passed whole to WXPay or
 * the WeChat web page activity.
 */
package com.belvilor.android.vertical_streetdance.pay.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class Order extends DataContent{

	@Expose
	public String alipayOrderInfo;
	
	@Expose
	public boolean success;
	
	@Expose
	public String msg;
	
	@Expose
	public String requestId;

	@Expose
	public String orderId;

	@Expose
	public String referUrl;
	
	@Expose
	public String mwebUrl;
	
	@Expose
	public String appid;

	@Expose
	public String partnerid;

	@Expose
	public String prepayid;

	@Expose
	public String noncestr;

	@Expose
	public String timestamp;

	@Expose
	public String packageValue;

	@Expose
	public String sign;

	@Override
	public String toString() {
		// Prints only the payment fields, leaving out success, msg and the id and URL fields.
		return "appid = " + appid + ",partnerid = " + partnerid + ",prepayid = " + prepayid + ",noncestr = " + noncestr + ",timestamp = " + timestamp + ",packageValue = " + packageValue + ",sign = " + sign + ",alipayOrderInfo = " + alipayOrderInfo;
	}
}
