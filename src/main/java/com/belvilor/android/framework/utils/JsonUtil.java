/*
 * Converts between JSON and objects with one shared Gson that reads and writes only @Expose
 * fields; a field without @Expose is skipped both ways.
 */
package com.belvilor.android.framework.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * JSON 工具类，只处理带 @Expose 注解的字段
 */
public class JsonUtil {

	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	/** 解析失败时返回 null */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			// Malformed JSON is logged and gives null, so callers need only a null check.
			return GSON.fromJson(json, clazz);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	/** 解析失败时返回 null */
	public static <T> T fromJson(String json, Type type) {
		try {
			return GSON.fromJson(json, type);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}
}
