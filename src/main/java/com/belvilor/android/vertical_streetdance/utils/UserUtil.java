/*
 * Builds UserInfo objects, either copies or placeholder "sid" users, and appends query parameters
 * to web URLs. contactUserInfoUrl chains the private getWapUrl to add sid, time, appName and, for
 * logged-in users, uid, each only if that key is not already in the URL. The public two-argument
 * getWapUrl appends a ready-made "key=value" string with no duplicate check.
 */
package com.belvilor.android.vertical_streetdance.utils;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class UserUtil {

	/**
	 * 从旧的用户构造一个新的用户信息
	 */
	public static UserInfo copyLoginUserInfo(UserInfo userInfo) {
		// Field-by-field copy through the constructor, so the result's profile can be changed
		// without altering the original, as clearUidOtherProfileData does.
		return new UserInfo(userInfo.id, userInfo.sid, userInfo.uid, userInfo.profile, 
				userInfo.qqNumber, userInfo.token, userInfo.source, userInfo.createTime,
				userInfo.myProfiles, userInfo.firstAccess,
				userInfo.thirdPratyId, userInfo.picAddress, userInfo.nickName,
				userInfo.signature, userInfo.secret, userInfo.accessToken,
				userInfo.expiresIn, userInfo.last_profile, userInfo.availableTime, userInfo.scope,
				userInfo.pgc_act, userInfo.pgc_modify, userInfo.pgc_cid, userInfo.pgc_status, 
				userInfo.tlsSig, userInfo.fansCount, userInfo.focusCount, userInfo.level, userInfo.starLevel, userInfo.bindMobile);
	}
	
	/**
	 * Placeholder user with sid "sid", source "00" and the stored profile preference; createTime
	 * is the current time, so two calls differ in that field.
	 */
	public static UserInfo getDefaultSidUserInfo(){
		UserInfo ui = new UserInfo();
		ui.sid = "sid";
		ui.createTime = System.currentTimeMillis();
		ui.source = "00";
		ui.profile = PrefsUtil.getProfile();
		return ui;
	}
	
	/**
	 * Same placeholder but with an explicit profile, used to reach another profile's user path or
	 * database.
	 */
	public static UserInfo getSidUserInfo(String profile){
		UserInfo ui = new UserInfo();
		ui.sid = "sid";
		ui.source = "00";
		ui.profile = profile;
		ui.createTime = System.currentTimeMillis();
		return ui;
	}

	/**
	 * 拼接账户信息
	 * 
	 * @param wapUrl
	 * @return
	 */
	public static String contactUserInfoUrl(String wapUrl) {
		// Returns an empty string rather than a URL when there is nothing to extend.
		if (StringUtil.isNull(wapUrl)) {
			return "";
		}

		// 获取当前用户信息
		UserInfo user = null;
		// A failing session lookup is swallowed; user stays null, so no uid is added.
		try {
			user = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
		}

		// 拼接 sid, time, appName, uid
		String destUrl = getWapUrl(wapUrl, "sid", DeviceUtil.getMacAddress());
		// The sid parameter is filled with the device MAC address, not the session's sid.
		destUrl = getWapUrl(destUrl, "time", System.currentTimeMillis() + "");
		destUrl = getWapUrl(destUrl, "appName", Config.CLIENT_TAG);

		if (user != null && !user.isSidUser()) {
			destUrl = getWapUrl(destUrl, "uid", user.uid);
		}
		return destUrl;
	}
	
	private static String getWapUrl(String url, String key, String value){
        // A key already present after "?" or "&" is left as is. Example with key "t", value "2":
        // "a?x=1" gives "a?x=1&t=2", "a?" gives "a?t=2", and "a" gives "a?t=2".
        if(!StringUtil.isNull(url) && !url.contains("&" + key + "=") && !url.contains("?" + key + "=")){
            if(url.contains("?")){
                if(url.endsWith("?") || url.endsWith("&")){
                    url = url + key + "=" + value;
                }else{
                    url = url + "&" + key + "=" + value;
                }
            }else{
                url = url + "?" + key + "=" + value;
            }
        }
        return url;
    }
    
    /**
     * The value is appended whole, e.g. "a?x=1" with "y=2" gives "a?x=1&y=2"; an empty url or
     * value returns url unchanged.
     */
    public static String getWapUrl(String url, String value) {
        if(!StringUtil.isNull(url) && !StringUtil.isNull(value)){
            if(url.contains("?")){
                if(url.endsWith("?") || url.endsWith("&")){
                    url = url + value;
                }else{
                    url = url + "&" + value;
                }
            }else{
                url = url + "?" + value;
            }
        }
        return url;
    }
}
