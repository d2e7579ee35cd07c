package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 网络请求服务：持有全局唯一的 Volley 请求队列，并提供同步请求（须在非主线程调用）
 */
public class RequestService {

	private static RequestService mInstance;

	private final Network mNetwork = new BasicNetwork(new HurlStack());

	private RequestQueue mRequestQueue;

	public static synchronized RequestService getInstance() {
		if (mInstance == null) {
			mInstance = new RequestService();
		}
		return mInstance;
	}

	private RequestService() {
	}

	/** 异步请求队列，首次使用时创建，应答在主线程回调 */
	synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			File cacheDir = new File(Application.getInstance().getCacheDir(), "volley");
			mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), mNetwork);
			mRequestQueue.start();
		}
		return mRequestQueue;
	}

	/**
	 * 同步 POST 请求，在当前线程执行
	 * @return 返回内容，网络错误或非 2xx 状态时为 null
	 */
	public String postSync(String url, final ArrayMap<String, String> params) {
		Request<String> request = new StringRequest(Request.Method.POST, url, null, null) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		try {
			return parseString(mNetwork.performRequest(request));
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	/** 按应答头的字符集解码，未指明时按 UTF-8 */
	static String parseString(NetworkResponse response) throws UnsupportedEncodingException {
		return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
	}
}
