package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * 请求封装的公共部分：由子类的回调生成请求（地址、方法、参数），放入 RequestService 的队列，
 * 在后台线程把应答解析为 T，再在主线程回调 onSuccess；401/403 回调 onAuthFailure，其余网络或解析错误回调 onError。
 */
abstract class RequestWrapper<T> {

	/** 请求地址（GET 参数已拼在地址中） */
	protected abstract String generalUrl();

	/** POST 参数，GET 请求不使用 */
	protected ArrayMap<String, String> getPostParams() {
		return null;
	}

	/** 发出请求前在调用线程执行 */
	protected void onPreExecute() {
	}

	protected boolean needRetry() {
		return true;
	}

	protected int getTimeOutMs() {
		return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
	}

	protected Request.Priority setPriority() {
		return Request.Priority.NORMAL;
	}

	/** 解析后的应答，空应答时为 null */
	protected abstract void onSuccess(T response);

	/** 认证失败，errorCode 为 HTTP 状态码 */
	protected abstract void onAuthFailure(int errorCode);

	/** 网络或解析错误，errorCode 为 HTTP 状态码，没有应答时为 -1 */
	protected abstract void onError(int errorCode, VolleyError error);

	/** 在后台线程把应答内容解析为结果 */
	abstract T parse(String body) throws Exception;

	void request(int method) {
		onPreExecute();
		Request<T> request = createRequest(method, generalUrl(), getPostParams());
		request.setRetryPolicy(new DefaultRetryPolicy(getTimeOutMs(),
				needRetry() ? DefaultRetryPolicy.DEFAULT_MAX_RETRIES : 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestService.getInstance().getRequestQueue().add(request);
	}

	Request<T> createRequest(int method, String url, ArrayMap<String, String> params) {
		return new WrapperRequest(method, url, params);
	}

	class WrapperRequest extends Request<T> {

		private final ArrayMap<String, String> mParams;

		WrapperRequest(int method, String url, ArrayMap<String, String> params) {
			super(method, url, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
					if (error instanceof AuthFailureError) {
						onAuthFailure(code);
					} else {
						onError(code, error);
					}
				}
			});
			mParams = params;
		}

		@Override
		protected Map<String, String> getParams() {
			return mParams;
		}

		@Override
		public Priority getPriority() {
			return setPriority();
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				return Response.success(parse(RequestService.parseString(response)),
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(T response) {
			onSuccess(response);
		}
	}
}
