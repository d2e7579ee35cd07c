/*
 * Builds one comma-separated client description of key:value pairs for analytics uploads. It
 * combines telephony and build data, screen metrics, config constants, stored preferences and the
 * current session with app-specific values that subclasses supply through the abstract hooks.
 * getClientInfo only converts the builder from getClientInfoBuilder to a string, so subclasses can
 * override the builder method to append more fields.
 */
package com.belvilor.android.framework.analytics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 客户端基础数据
 */
public abstract class AbstractClientInfo {

	/**
	 * Preference key whose stored value is sent as the ldns field, or an empty string when nothing
	 * is stored.
	 */
	public static final String LOCAL_DNS_IP = "local_dns_ip";

	protected Context context;

	public AbstractClientInfo(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 应用的名称
	 * 
	 * @return
	 */
	protected abstract String getAppName();

	/**
	 * 应用的版本
	 * 
	 * @return
	 */
	protected abstract String getAppVersion();

	/**
	 * mac地址
	 * 
	 * @return
	 */
	protected abstract String getMacAddress();

	/** 特殊需要传递的信息 **/
	protected abstract String getSpecialHeaderInfo();

	/**
	 * Appends fields in a fixed order: ts comes first with no leading comma, and every later field
	 * starts with a comma. Returning the builder rather than a string lets subclasses add fields
	 * before conversion.
	 */
	protected StringBuilder getClientInfoBuilder() {
		StringBuilder sb = new StringBuilder();

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		sb.append("ts:").append(System.currentTimeMillis());
		sb.append(",mac:").append(getMacAddress());
		sb.append(",sid:").append(DeviceUtil.getMacAddress());
		// Pipe, comma and colon are removed from free-text device values because comma and colon
		// delimit the fields here, e.g. a model "A|B,C" is sent as "ABC".
		sb.append(",pt:").append(Build.MODEL.replaceAll("[\\|,:]", ""));
		sb.append(",ps:").append(Build.VERSION.SDK_INT);
		sb.append(",op:").append(
				tm.getNetworkOperator().replaceAll("[\\|,:]", ""));
		// A failure while reading the screen size is swallowed, so the dm field is dropped and the
		// rest of the string is still built.
		try {
			sb.append(",dm:").append(ScreenUtil.getScreenWidth(context))
					.append("x").append(ScreenUtil.getScreenHeight(context));
		} catch (Exception e) {
		}
		// A device id that StringUtil.isNull rejects yields an empty did value instead of calling
		// replaceAll on it.
		sb.append(",did:").append(
				StringUtil.isNull(tm.getDeviceId()) ? ""
						: tm.getDeviceId().replaceAll("[\\|,:]", ""));
		sb.append(",app:").append(getAppName());
		sb.append(",appv:").append(getAppVersion());
		sb.append(",pid:").append(Config.PARTNER_ID);
		sb.append(",pkg:").append(Config.PACKAGE_ID);

		// profile appears only when a non-empty profile is stored.
		if(!TextUtils.isEmpty(PrefsUtil.getProfile())) {
		    sb.append(",profile:").append(PrefsUtil.getProfile());
		}

		sb.append(",density:").append(ScreenUtil.getDensity(context));
		
		// uid is added only when the session has user info, and any exception while reading it
		// just omits the field.
		try {
			if(Session.getInstance().getUserInfo() != null) {
				sb.append(",uid:").append(Session.getInstance().getUserInfo().uid);
			}
		} catch (Exception e) {}
		
		sb.append(",ldns:").append(PrefsUtil.getCommonStringPrefs(LOCAL_DNS_IP, ""));
		
		sb.append(",rp:").append(Session.getInstance().getRootPath());

		return sb;
	}

	public String getClientInfo() {
		return getClientInfoBuilder().toString();
	}
}
