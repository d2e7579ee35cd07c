/*
 * Stores key-value settings in three Android SharedPreferences files: an app-wide file for the
 * Common methods, a per-user profile file for the Profile methods, and one shared sync file.
 * Profile calls go through getSpName, which picks the file from the UserInfo, and getSpKey, which
 * prefixes the key with a child or adult marker, so one logical key holds separate values per
 * profile group. Sync calls keep every user in one file and use getUidKey to fold the uid into the
 * key. Every write goes through Editor.commit, which persists synchronously before returning.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.model.UserInfo;

public class PrefsUtil {

	/**
	 * Name of the app-wide file used by all Common methods and by the profile, pre-profile and
	 * store-name accessors.
	 */
	public static final String CONFIG_FILE_NAME = "waqu_prefs";
	/**
	 * One file shared by every user for whom isSidUser is true, whatever their uid; their values
	 * differ only by the child or adult key prefix.
	 */
	public static final String CONFIG_USER_FILE_NAME = "waqu_user_prefs";
	/**
	 * Sync file holding flags and strings for all users at once, which is why its keys carry the
	 * uid.
	 */
	public static final String CONFIG_SYNC_FILE_NAME = "waqu_sync";

	public static final String FLAG_NOT_DOWN_LOAD_PL = "flag_not_down_load_pl";
	public static final String FLAG_NOT_DOWN_LOAD_TOPIC = "flag_not_down_load_topic";
	/**
	 * Ends every per-uid file name built by getSpName.
	 */
	public static final String CONFIG_UID_SP_SUFFIX = "_wq_prefs";
	/**
	 * Key prefixes used by getSpKey and getUidKey; only an exact "general_child" profile gets the
	 * child prefix, and anything else, including a null profile, gets the adult one.
	 */
	public  static final String TYPE_CHILD = "type_child_";
	public static final String TYPE_ADULT = "type_adult_";

	/**
	 * Picks the profile file. For example, uid 42 with profile "general_child" gives
	 * "42_general_child_wq_prefs", and a profile containing "general_aged" gives
	 * "42_general_aged_wq_prefs". Requires a non-null userInfo.
	 */
	private static String getSpName(UserInfo userInfo){
		String spName = "";
		if(userInfo.isSidUser()) {
			spName = CONFIG_USER_FILE_NAME;
		}else {
			spName+=(userInfo.uid + "_");
			// When StringUtil.isNotNull rejects the profile, no group is added and the name is
			// just uid, underscore and suffix, e.g. "42__wq_prefs".
			if(StringUtil.isNotNull(userInfo.profile)){
				// Child needs an exact match while the other groups match by substring, and the
				// checks run in this order, so a profile containing both "general_aged" and
				// "general_women" lands in the aged file.
				if("general_child".equals(userInfo.profile)) {
					spName += "general_child";
				}else if(userInfo.profile.contains("general_aged")){
					spName += "general_aged";
				}else if(userInfo.profile.contains("general_women")){
					spName += "general_women";
				}else{
					// Every non-empty profile not matched above shares the men file.
					spName += "general_men";
				}
			}
			spName+=CONFIG_UID_SP_SUFFIX;
		}
		return spName;
	}

	/**
	 * Reads and writes use the same prefix rule, so a value saved under one profile group is not
	 * visible after the profile switches between child and adult.
	 */
	private static String getSpKey(UserInfo userInfo,String key){
		String preFix = "";
		if("general_child".equals(userInfo.profile)){
			preFix = TYPE_CHILD;
		}else{
			preFix = TYPE_ADULT;
		}
		return preFix + key;
	}

	/**
	 * Builds a key for the shared sync file: uid 42, adult profile and key "k" give
	 * "42_type_adult_k", which keeps users and profile groups apart inside one file.
	 */
	private static String getUidKey(UserInfo userInfo,String key){
		String preFix = "";
		if("general_child".equals(userInfo.profile)){
			preFix = TYPE_CHILD;
		}else{
			preFix = TYPE_ADULT;
		}
		return userInfo.uid + "_" + preFix + key;
	}

	/**
	 * Profile, pre-profile and store name live in the app-wide file, so no user scopes them, and
	 * each reads as "" until first saved.
	 */
	public static String getProfile() {
		return getCommonStringPrefs("app_profile", "");
	}

	public static void saveProfile(String profile) {
		saveCommonStringPrefs("app_profile", profile);
	}

	public static String getPreProfile() {
		return getCommonStringPrefs("flag_pre_profile", "");
	}

	public static void savePreProfile(String profile) {
		saveCommonStringPrefs("flag_pre_profile", profile);
	}

	public static String getStoreName() {
		return getCommonStringPrefs("app_store_name", "");
	}

	public static void saveStoreName(String storeName) {
		saveCommonStringPrefs("app_store_name", storeName);
	}

	/**
	 * Returns false when the flag was never set for this uid and profile group. Unlike the Profile
	 * methods there is no null check, so userInfo must be non-null.
	 */
	public static boolean isSyncSuc(UserInfo userInfo, String key){
		key = getUidKey(userInfo, key);
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_SYNC_FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key,false);
	}

	public static void setSyncFlag(UserInfo userInfo, String key, boolean value){
		key = getUidKey(userInfo, key);
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_SYNC_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void saveSyncData(UserInfo userInfo, String key, String value){
		key = getUidKey(userInfo, key);
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_SYNC_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getSyncData(UserInfo userInfo, String key){
		key = getUidKey(userInfo, key);
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_SYNC_FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}

	/**
	 * Returns whether commit wrote the removal to storage.
	 */
	public static boolean delSyncData(UserInfo userInfo, String key){
		key = getUidKey(userInfo, key);
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_SYNC_FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.edit().remove(key).commit();
	}

	/**
	 * 不下载播放列表pid
	 */
	public static String getExcludePids(UserInfo userInfo) {
		// The value is stored in the profile file, so each user and profile group keeps its own
		// list; an absent entry or a null userInfo yields "".
		return getProfileStringPrefs(userInfo, FLAG_NOT_DOWN_LOAD_PL, "");
	}

	public static void saveExcludePids(UserInfo userInfo, String pids) {
		saveProfileStringPrefs(userInfo, FLAG_NOT_DOWN_LOAD_PL, pids);
	}

	/**
	 * 不下载的话题列表
	 */
	public static String getExcludeCids(UserInfo userInfo) {
		return getProfileStringPrefs(userInfo, FLAG_NOT_DOWN_LOAD_TOPIC, "");
	}

	public static void saveExcludeCids(UserInfo userInfo, String cids) {
		saveProfileStringPrefs(userInfo, FLAG_NOT_DOWN_LOAD_TOPIC, cids);
	}



	/**
	 * Reading a key with a getter of a different type than it was saved with makes
	 * SharedPreferences throw ClassCastException, so each key must keep one type across the Common
	 * methods.
	 */
	public static String getCommonStringPrefs(String key, String defaultValue) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defaultValue);
	}

	public static void saveCommonStringPrefs(String key, String value) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * A null userInfo returns defValue without touching any file. Otherwise the file and the key
	 * both come from the same UserInfo, so save and get must receive users with matching uid,
	 * isSidUser and profile.
	 */
	public static String getProfileStringPrefs(UserInfo userInfo, String key, String defValue){
		if(null != userInfo) {
			String spName = getSpName(userInfo);
			key = getSpKey(userInfo, key);
			SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
			return sharedPreferences.getString(key, defValue);
		}
		return defValue;
	}

	/**
	 * A null userInfo makes this do nothing; the commit result is not returned.
	 */
	public static void saveProfileStringPrefs(UserInfo userInfo, String key, String value) {
		if(null != userInfo) {
			String spName = getSpName(userInfo);
			key = getSpKey(userInfo, key);
			SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	public static void saveCommonLongPrefs(String key, long value) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getCommonLongPrefs(String key, long defaultValue) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, defaultValue);
	}

	/**
	 * Same routing as saveProfileStringPrefs with a long value; a key saved earlier as a String
	 * must not be read back with getProfileLongPrefs.
	 */
	public static void saveProfileLongPrefs(UserInfo userInfo, String key, long value) {
		if(null != userInfo) {
			String spName = getSpName(userInfo);
			key = getSpKey(userInfo, key);
			SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	public static long getProfileLongPrefs(UserInfo userInfo, String key, long defValue) {
		if(null != userInfo) {
			String spName = getSpName(userInfo);
			key = getSpKey(userInfo, key);
			SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
			return sharedPreferences.getLong(key, defValue);
		}
		return defValue;
	}

	public static void saveCommonIntPrefs(String key, int value) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getCommonIntPrefs(String key, int defaultValue) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, defaultValue);
	}

	public static void saveProfileIntPrefs(UserInfo userInfo, String key, int value) {
		if(null != userInfo) {
			String spName = getSpName(userInfo);
			key = getSpKey(userInfo, key);
			SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public static int getProfileIntPrefs(UserInfo userInfo, String key, int defValue) {
		if(null != userInfo) {
			String spName = getSpName(userInfo);
			key = getSpKey(userInfo, key);
			SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
			return sharedPreferences.getInt(key, defValue);
		}
		return defValue;
	}

	public static void saveCommonBooleanPrefs(String key, boolean value) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getCommonBooleanPrefs(String key, boolean defaultValue) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	public static void saveProfileBooleanPrefs(UserInfo userInfo, String key, boolean value) {
		if(null != userInfo) {
			String spName = getSpName(userInfo);
			key = getSpKey(userInfo, key);
			SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public static boolean getProfileBooleanPrefs(UserInfo userInfo, String key, boolean defValue) {
		if(null != userInfo) {
			String spName = getSpName(userInfo);
			key = getSpKey(userInfo, key);
			SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
			return sharedPreferences.getBoolean(key, defValue);
		}
		return defValue;
	}

	/**
	 * 删除Key
	 */
	public static boolean deleteCommonKey(String key) {
		// Returns the commit result, i.e. whether the removal reached storage.
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.edit().remove(key).commit();
	}

	/**
	 * Returns true even when the stored value has a different type than the caller expects.
	 */
	public static boolean containsCommonKey(String key) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.contains(key);
	}

	/**
	 * Returns false when userInfo is null; otherwise returns the commit result of removing the
	 * prefixed key from the profile file.
	 */
	public static boolean deleteProfileKey(UserInfo userInfo, String key) {
		boolean delete = false;
		if(null != userInfo) {
			String spName = getSpName(userInfo);
			key = getSpKey(userInfo, key);
			SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
			delete =  sharedPreferences.edit().remove(key).commit();
		}
		return delete;
	}

	/**
	 * Checks the prefixed key, so a value saved under the other profile group is not seen.
	 */
	public static boolean containsProfileKey(UserInfo userInfo, String key) {
		boolean contains = false;
		if(null != userInfo) {
			String spName = getSpName(userInfo);
			key = getSpKey(userInfo, key);
			SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
			contains =  sharedPreferences.contains(key);
		}
		return contains;
	}

	/**
	 * Uses the same file and key as saveProfileStringPrefs but has no null guard, so a null
	 * userInfo throws inside getSpName instead of doing nothing.
	 */
	public static void setLiveLsid(UserInfo userInfo, String key, String lsid) {
		String spName = getSpName(userInfo);
		key = getSpKey(userInfo, key);
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(key, lsid);
		editor.commit();
	}

	/**
	 * Reads what setLiveLsid or saveProfileStringPrefs stored under the same key; userInfo must be
	 * non-null.
	 */
	public static String getLiveLsid(UserInfo userInfo, String key, String defaultValue) {
		String spName = getSpName(userInfo);
		key = getSpKey(userInfo, key);
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defaultValue);
	}
}
