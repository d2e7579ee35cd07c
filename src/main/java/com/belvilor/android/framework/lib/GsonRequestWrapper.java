package com.belvilor.android.framework.lib;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 应答为 JSON 的请求，用 Gson（只处理带 @Expose 的字段）解析为给定的类型
 */
public abstract class GsonRequestWrapper<T> extends RequestWrapper<T> {

	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	private Class<T> mClazz;

	/** GET 请求 */
	public void start(Class<T> clazz) {
		start(Request.Method.GET, clazz);
	}

	/** method 为 Volley 的 Request.Method（0 GET，1 POST） */
	public void start(int method, Class<T> clazz) {
		mClazz = clazz;
		request(method);
	}

	@Override
	T parse(String body) {
		return GSON.fromJson(body, mClazz);
	}
}
