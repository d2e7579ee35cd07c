/*
 * Collects the common client fields, plus any fields a caller appends, as an ordered list of
 * name/value pairs for an HTTP request. The constructor fills the shared fields under the key
 * names from PostParams. The typed append overloads add more pairs, turning numbers into text with
 * String.valueOf. Callers read the result with getParamList and can empty it with clear.
 */
package com.belvilor.android.vertical_streetdance.config;

import android.os.Build;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParamBuilder {
	/**
	 * An ArrayList keeps the order in which pairs were added and allows repeated keys, so
	 * appending the same key twice sends two pairs.
	 */
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	public ParamBuilder() {
		params.add(new BasicNameValuePair(PostParams.PLATFORM, Config.PLATFORM));
		params.add(new BasicNameValuePair(PostParams.APP_NAME, Config.CLIENT_TAG));
		params.add(new BasicNameValuePair(PostParams.SID, DeviceUtil.getMacAddress()));
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// The uid pair is added only when a current user exists and isSidUser is false; otherwise
		// the request identifies the device by sid alone.
		if(userInfo != null && !userInfo.isSidUser()){
			params.add(new BasicNameValuePair(PostParams.UID, userInfo.uid));
		}
		params.add(new BasicNameValuePair(PostParams.PARTNER, Config.PARTNER_ID));
		params.add(new BasicNameValuePair(PostParams.APP_VERSION,WaquApplication.getInstance().getVersionName()));

		params.add(new BasicNameValuePair(PostParams.PHONE_BRAND,Build.BRAND));
		params.add(new BasicNameValuePair(PostParams.PHONE_MODEL,Build.MODEL));
		params.add(new BasicNameValuePair(PostParams.PHONE_IS_WIFI,NetworkUtil.isWifiAvailable() ? "true":"false"));
		params.add(new BasicNameValuePair(PostParams.PHONE_OS_VERSION,String.valueOf(Build.VERSION.SDK_INT)));
		// The launch count is read from common prefs with a default of 1, so a device with no
		// saved count sends "1".
		params.add(new BasicNameValuePair(PostParams.APP_LAUNCH_NUM,String.valueOf(PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1))));
	}
	public void append(String key, String value){
		params.add(new BasicNameValuePair(key, value));
	}
	public void append(String key, long value){
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}
	public void append(String key, int value){
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}
	/**
	 * Doubles use Java's default formatting, for example 1.5 becomes "1.5" and 1e7 becomes
	 * "1.0E7".
	 */
	public void append(String key, double value){
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}
	public static final String START = "start";
	public static final String OFFSET = "offset";
	public static final String SIZE = "size";
	
	public static final int PAGE_SIZE = 20;
	public static final int PAGE_BIG_SIZE = 30;
	
	/**
	 * Returns the internal list itself, so later append or clear calls change what the caller is
	 * holding.
	 */
	public List<NameValuePair> getParamList() {
		return params;
	}
	
	public void clear(){
		params.clear();
	}
}
