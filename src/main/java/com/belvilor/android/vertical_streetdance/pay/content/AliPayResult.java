/*
 * Splits the raw result on semicolons and keeps only the resultStatus value; empty or null input
 * leaves the status null.
 */
package com.belvilor.android.vertical_streetdance.pay.content;

import android.text.TextUtils;

/**
 * 支付宝支付结果，解析形如 "resultStatus={9000};memo={...};result={...}" 的字符串。
 * resultStatus：9000 成功，8000 处理中，6001 取消，其他为失败
 */
public class AliPayResult {

	private String resultStatus;

	public AliPayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// If several parts start with resultStatus, the last one wins.
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			}
		}
	}

	/** 取 key={value} 中的 value */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		// Takes the text between the prefix and the last closing brace, so "resultStatus={9000}"
		// gives "9000"; a part without the prefix or the brace gives an empty string.
		return content.startsWith(prefix) && end >= prefix.length() ? content.substring(prefix.length(), end) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
