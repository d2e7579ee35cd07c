/*
 * Validates a product and buy type, then POSTs an order-creation request and hands a successful
 * Order to the caller's listener. A progress dialog is shown for the length of the request and
 * dismissed on every callback. The endpoint and the post parameters are picked by the same
 * condition, so the two private helpers must stay in step with each other.
 */
package com.belvilor.android.vertical_streetdance.pay.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.model.WaDeal;
import com.belvilor.android.vertical_streetdance.pay.content.Order;
import com.belvilor.android.vertical_streetdance.utils.AppManagerUtil;

public class OrderTask {

	public interface OnCreateOrderListener {
		/**
		 *创建订单成功
		 */
		void createOrderSuc(Order order);
	}

	/**
	 * 创建订单
	 * @param payType 支付方式
	 * @param buyType 购买女神币/钻石
	 * @param waDeal 支付商品
	 * @param listener 创建订单监听
	 */
	public void createOrder(final Activity context, final String payType, final String buyType, final WaDeal waDeal ,final OnCreateOrderListener listener) {
		// A finishing activity or a missing product ends the call silently, with no toast and no
		// callback.
		if(context.isFinishing() || waDeal == null) {
			return;
		}
		if (StringUtil.isNull(waDeal.name)) {
			CommonUtil.showToast(context, "商品名称不能为空", Toast.LENGTH_SHORT);
			return;
		}
		if (waDeal.price < 0) {
			CommonUtil.showToast(context, "商品价格必须大于0", Toast.LENGTH_SHORT);
			return;
		}
		if(StringUtil.isNull(buyType)) {
			CommonUtil.showToast(context, "必须选择购买商品类型", Toast.LENGTH_SHORT);
			return;
		}
		// Shown before the request starts; dismissDialog runs on auth failure, on error and on
		// success alike.
		final ProgressDialog dialog = MProgressDialog.dialog(context, "正在创建订单...");
		new GsonRequestWrapper<Order>() {

			@Override
			protected String generalUrl() {
				return getCreateOrderUrl(payType, buyType);
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				return getCreateOrderParams(payType, buyType, waDeal);
			}

			@Override
			protected int getTimeOutMs() {
				return 20000;
			}

			@Override
			protected boolean needRetry() {
				return false;
			}

			@Override
			protected void onAuthFailure(int status) {
				CommonUtil.showToast(context, "登录凭证已过期,请重新登录!", Toast.LENGTH_SHORT);
				dismissDialog();
			}

			@Override
			protected void onError(int status, VolleyError error) {
				CommonUtil.showToast(context, "订单创建失败!请重试", Toast.LENGTH_SHORT);
				dismissDialog();
			}

			@Override
			protected void onSuccess(Order order) {
				dismissDialog();
				if (order != null) {
					// The listener fires only when the server marks the order successful. A false
					// flag shows the server's msg, or a generic failure text if msg is empty, and
					// a null body shows the generic text.
					if(order.success) {
						if (listener != null) {
							listener.createOrderSuc(order);
						}
					}else {
						CommonUtil.showToast(context, StringUtil.isNotNull(order.msg) ? order.msg : "订单创建失败!请重试", Toast.LENGTH_SHORT);
					}
				} else {
					CommonUtil.showToast(context, "订单创建失败!请重试", Toast.LENGTH_SHORT);
				}
			}
			
			private void dismissDialog() {
				// Skipped once the activity is finishing, so the dialog's window is not touched
				// after teardown.
				if (dialog != null && !context.isFinishing()) {
					dialog.dismiss();
				}
			}
		}.start(Request.Method.POST, Order.class);
	}

	/**
	 * Non-Waqu apps paying by anything but Alipay get the WeChat web order endpoint. Otherwise
	 * buyType picks the endpoint: "wadiamond" gives BUY_WADIAMOND, while "wacoin" or any other
	 * value gives BUY_WACION. PayTask here is this package's class, not the Alipay SDK one.
	 */
	private String getCreateOrderUrl(String payType, String buyType) {
		//微信wap支付
		if(!AppManagerUtil.isWaquApp() && !PayTask.TYPE_ALIPAY.equals(payType)) {
			return WaquAPI.getInstance().CREATE_ORDER_FOR_WX_WEB;
		}else {
			if(PayTask.TYPE_BUY_DIAMOND.equals(buyType)) {
				return WaquAPI.getInstance().BUY_WADIAMOND;
			}else {
				return WaquAPI.getInstance().BUY_WACION;
			}
		}
	}

	private ArrayMap<String, String> getCreateOrderParams(String payType, String buyType, WaDeal waDeal) {
		ArrayMap<String, String> params = PostParams.getPostParams();
		params.put("productId", waDeal.id);
		// Mirrors the URL choice: the web endpoint receives proType, and the other endpoints
		// receive the payment type and the client IP.
		if(!AppManagerUtil.isWaquApp() && !PayTask.TYPE_ALIPAY.equals(payType)) {
			params.put("proType", buyType);
		}else {
			params.put("type", payType);
			params.put("clientV4IP", CommonUtil.getIpAddress());
		}
		return params;
	}
}
