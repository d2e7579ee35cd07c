/*
 * Reads bundled JSON data from assets.
 */
package com.belvilor.android.vertical_streetdance.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.content.ExpandableContent;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * assets 中的数据文件
 */
public class AssetUtil {

	/**
	 * 省市列表，读自 assets/province.json：[{"name":"广东","id":"44","subContent":[{"name":"广州","id":"4401"}]}]；
	 * 文件缺失或无法解析时返回空列表
	 */
	public static List<ExpandableContent> getProvinceList(Context context) {
		InputStream is = null;
		try {
			is = context.getAssets().open("province.json");
			// The whole file is read as UTF-8 and parsed into a typed list. Gson returns null for
			// empty input, and that case falls through to the empty list.
			List<ExpandableContent> list = new Gson().fromJson(IOUtils.toString(is, "UTF-8"),
					new TypeToken<List<ExpandableContent>>() {}.getType());
			if (list != null) {
				return list;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			// Runs on every path, including when open itself threw and is is still null.
			IOUtils.closeQuietly(is);
		}
		return new ArrayList<ExpandableContent>();
	}
}
