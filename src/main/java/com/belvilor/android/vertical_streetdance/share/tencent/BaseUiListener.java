/*
 * Default Tencent SDK UI callback. On completion it stores the returned openid, access token and
 * an absolute expiry time in common preferences, and it only logs errors and cancels. TencentAgent
 * subclasses it for each share call and also passes plain instances to the SDK's result handlers.
 */
package com.belvilor.android.vertical_streetdance.share.tencent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener{

	@Override
	public void onComplete(Object retObj) {
		JSONObject obj = (JSONObject) retObj;
		if(obj != null){
			LogUtil.d("------------ onComplete");
			PrefsUtil.saveCommonStringPrefs("tencent_openid", obj.optString("openid"));
			PrefsUtil.saveCommonStringPrefs("tencent_access_token",obj.optString("access_token"));
			long currentTime = System.currentTimeMillis();
			// expires_in is in seconds, so it is multiplied by 1000 and added to the current time.
			// For example, "7200" is stored as now + 7,200,000 ms. When StringUtil.isNull reports
			// the value as empty, the stored expiry is just the current time.
			PrefsUtil.saveCommonLongPrefs("tencent_expires_in", currentTime + (StringUtil.isNull(obj.optString("expires_in")) ? 0l : Long.parseLong(obj.optString("expires_in")) * 1000));
		}
	}

	@Override
	public void onError(UiError e) {
		LogUtil.d("----onError----" + e.errorCode + ", msg:" + e.errorMessage
				+ ", detail:" + e.errorDetail);
	}

	@Override
	public void onCancel() {
		LogUtil.d("-----onCancel-----");
	}
}
