/*
 * Moves preference values between per-user profile storage and common storage. moveAdultVerData
 * collects the root topic ids and sync time from the "general_men" and "general_child" sid
 * profiles into common keys, then deletes those and several other keys from both profiles.
 * moveOldVerData does the reverse for the given user: it copies exclude lists, sync data and two
 * flags from common keys into that profile, then deletes the common keys. For each key the read
 * and save come before the delete; reversing that order would copy only the default value.
 */
package com.belvilor.android.vertical_streetdance.utils;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * share preference 数据转移
 */
public class SharedDataMoveUtil {

	/**
	 * 从3.0.3开始的 share preference 数据
	 */
	public static void moveAdultVerData() {
		printLog("开始迁移3.0.3以上的 share preference 数据", "");
		//移动根topic
		UserInfo rootUser = UserUtil.getSidUserInfo("general_men");
		UserInfo childRootUser = UserUtil.getSidUserInfo("general_child");
		String rIds = PrefsUtil.getProfileStringPrefs(rootUser, "app_root_topic_ids", "");
		String childRIds = PrefsUtil.getProfileStringPrefs(childRootUser, "app_root_topic_ids", "");
		// The "general_men" ids win when they are non-empty; otherwise the "general_child" ids are
		// saved, even if they are empty too.
		PrefsUtil.saveCommonStringPrefs("app_root_topic_ids", (StringUtil.isNotNull(rIds) ? rIds : childRIds));
		PrefsUtil.deleteProfileKey(rootUser, "app_root_topic_ids");
		PrefsUtil.deleteProfileKey(childRootUser, "app_root_topic_ids");
		
		//profile key
		String rSynchTime = PrefsUtil.getProfileStringPrefs(rootUser, "root_topic_synch_time", "");
		String childRSynchTime = PrefsUtil.getProfileStringPrefs(childRootUser, "root_topic_synch_time", "");
		// The choice is keyed on rIds, not on the sync time itself, so the time always comes from
		// the same profile as the saved ids, even when that time is empty.
		PrefsUtil.saveCommonStringPrefs("root_topic_synch_time", StringUtil.isNotNull(rIds) ? rSynchTime : childRSynchTime);
		PrefsUtil.deleteProfileKey(rootUser, "root_topic_synch_time");
		PrefsUtil.deleteProfileKey(childRootUser, "root_topic_synch_time");
		
		// These profile keys are dropped from both profiles without being copied anywhere.
		PrefsUtil.deleteProfileKey(rootUser, "zerom_disk_count");
		PrefsUtil.deleteProfileKey(childRootUser, "zerom_disk_count");
		
		PrefsUtil.deleteProfileKey(rootUser, "flag_auto_save_next");
		PrefsUtil.deleteProfileKey(childRootUser, "flag_auto_save_next");
		
		PrefsUtil.deleteProfileKey(rootUser, "flag_z_p_s_t");
		PrefsUtil.deleteProfileKey(childRootUser, "flag_z_p_s_t");
		
		printLog("迁移3.0.3以上的share preference 数据结束", "");
	}

	/**
	 * 从3.0.3之前的 share preference 数据
	 */
	public static void moveOldVerData(UserInfo userInfo) {
		printLog("开始迁移3.0.3以下的 share preference 数据", "");
		//移动不下载的播单
		String pids = PrefsUtil.getCommonStringPrefs("flag_not_down_load_pl", "");
		// A missing common value is read as "" and passed on as it is.
		PrefsUtil.saveExcludePids(userInfo, pids);
		PrefsUtil.deleteCommonKey("flag_not_down_load_pl");
		printLog("flag_not_down_load_pl", pids);
		
		//移动不下载的话题
		String cids = PrefsUtil.getCommonStringPrefs("flag_not_down_load_topic", "");
		PrefsUtil.saveExcludeCids(userInfo, cids);
		PrefsUtil.deleteCommonKey("flag_not_down_load_topic");
		printLog("flag_not_down_load_topic", cids);
		
		//删除 share preference中的部分数据
		PrefsUtil.deleteCommonKey("sp_p_c");
		PrefsUtil.deleteCommonKey("sp_z_v_c");
		PrefsUtil.deleteCommonKey("sp_k_v_c");
		PrefsUtil.deleteCommonKey("sp_r_t_c");
		
		//移动同步播单数据
		String synT = PrefsUtil.getCommonStringPrefs("sync_tran_pl", "");
		PrefsUtil.saveProfileStringPrefs(userInfo, "sync_tran_pl", synT);
		PrefsUtil.deleteCommonKey("sync_tran_pl");
		printLog("sync_tran_pl", synT);
		
		//移动下载通知开关
		boolean flagKeepDown = PrefsUtil.getCommonBooleanPrefs("flag_keep_down_notice", true);
		PrefsUtil.saveProfileBooleanPrefs(userInfo, "flag_keep_down_notice", flagKeepDown);
		PrefsUtil.deleteCommonKey("flag_keep_down_notice");
		printLog("flag_keep_down_notice", flagKeepDown);
		
		//移动自动旋转开关
		boolean rotate = PrefsUtil.getCommonBooleanPrefs("flag_pre_auto_rotate", true);
		PrefsUtil.saveProfileBooleanPrefs(userInfo, "flag_pre_auto_rotate", rotate);
		PrefsUtil.deleteCommonKey("flag_pre_auto_rotate");
		printLog("flag_pre_auto_rotate", rotate);
		
		// This value is read only for the log line, and its default is the current date string
		// from DateUtil; the key is deleted without being copied.
		String curDayYear = PrefsUtil.getCommonStringPrefs("flag_z_p_s_t", DateUtil.getYearConcatDay());
		PrefsUtil.deleteCommonKey("flag_z_p_s_t");
		printLog("flag_z_p_s_t", curDayYear);
		
		printLog("迁移3.0.3以下的 share preference 数据结束", "");
	}

	private static void printLog(String key, Object value) {
		// The fixed prefix makes these migration lines easy to find in the debug log, and string
		// concatenation prints the boolean values as true or false.
		LogUtil.d("-----------111111111 " + key + " : " + value);
	}
}
