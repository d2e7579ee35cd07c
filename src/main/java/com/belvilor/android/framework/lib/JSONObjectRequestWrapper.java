package com.belvilor.android.framework.lib;

import android.text.TextUtils;

import com.android.volley.Request;

import org.json.JSONObject;

/**
 * 应答解析为 JSONObject 的请求，空应答回调 null
 */
public abstract class JSONObjectRequestWrapper extends RequestWrapper<JSONObject> {

	/** GET 请求 */
	public void start() {
		start(Request.Method.GET);
	}

	/** method 为 Volley 的 Request.Method（0 GET，1 POST） */
	public void start(int method) {
		request(method);
	}

	@Override
	JSONObject parse(String body) throws Exception {
		return TextUtils.isEmpty(body) ? null : new JSONObject(body);
	}
}
