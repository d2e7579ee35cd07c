/*
 * Defines the wire names of the common request parameters and writes the shared ones into a string
 * map. getPostParams creates a fresh ArrayMap and fills it through generalPubParams. A caller that
 * already holds a map with its own fields can call generalPubParams on that map directly. Unlike
 * ParamBuilder's constructor, it writes no isWifi or launch-count entry.
 */
package com.belvilor.android.vertical_streetdance.config;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;

public class PostParams {
	public static final String PLATFORM = "platform";
	public static final String APP_NAME = "appName";
	public static final String SID = "sid";
	public static final String UID = "uid";
	public static final String PROFILE = "profile";
	public static final String PARTNER = "partner";
	public static final String APP_VERSION = "appVersion";
	public static final String PHONE_BRAND = "brand";
	public static final String PHONE_MODEL = "model";
	public static final String PHONE_IS_WIFI = "isWifi";
	public static final String PHONE_OS_VERSION = "osVersion";
	public static final String APP_LAUNCH_NUM="lhNum";
		
	public static final int REQUEST_FIRST = 1;
	public static final int REQUEST_MORE = 2;
	public static final int REQUEST_TOPIC = 3;
		
	public static ArrayMap<String, String> getPostParams(){
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		generalPubParams(params);
		return params;
	}
	
	/**
	 * 由于有些请求使用PostParams请求,但是参数列表不一样.所以使用此方法.
	 */
	public static void generalPubParams(ArrayMap<String, String> params) {
		// Each put replaces any value the caller's map already had under the same key.
		params.put(PostParams.PLATFORM, Config.PLATFORM);
		params.put(PostParams.APP_NAME, Config.CLIENT_TAG);
		params.put(PostParams.SID, DeviceUtil.getMacAddress());
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// When there is no user or the user is a sid user, nothing is written under uid, so an
		// existing uid entry in the caller's map stays as it was.
		if(userInfo != null && !userInfo.isSidUser()){
			params.put(PostParams.UID, userInfo.uid);
		}
		params.put(PostParams.PARTNER, Config.PARTNER_ID);
		params.put(PostParams.APP_VERSION,WaquApplication.getInstance().getVersionName());

		params.put(PostParams.PHONE_BRAND,Build.BRAND);
		params.put(PostParams.PHONE_MODEL,Build.MODEL);
		params.put(PostParams.PHONE_OS_VERSION,String.valueOf(Build.VERSION.SDK_INT));
	}
}
