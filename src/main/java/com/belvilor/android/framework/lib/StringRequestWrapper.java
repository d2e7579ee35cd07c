package com.belvilor.android.framework.lib;

import com.android.volley.Request;

/**
 * 应答按原文回调的请求
 */
public abstract class StringRequestWrapper extends RequestWrapper<String> {

	/** GET 请求 */
	public void start() {
		start(Request.Method.GET);
	}

	/** method 为 Volley 的 Request.Method（0 GET，1 POST） */
	public void start(int method) {
		request(method);
	}

	@Override
	String parse(String body) {
		return body;
	}
}
