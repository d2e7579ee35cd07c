/*
 * Process-wide singleton holding the guest identity. It is parsed lazily from shared preferences
 * on first use and then kept in memory.
 */
package com.belvilor.android.vertical_streetdance.utils;

import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.content.GuestUserContent;

/**
 * 游客（未登录用户）在直播间使用的身份
 */
public class GuestInfoManager {

	private static final GuestInfoManager INSTANCE = new GuestInfoManager();

	private GuestInfo mGuestInfo;

	public static GuestInfoManager getInstance() {
		return INSTANCE;
	}

	/** 内存中没有时从 SyncGuestInfoTask 缓存的应答（flag_guest_user_info）解析；都没有时返回 null */
	public GuestInfo getGuestInfo() {
		// Loading is retried only while the field is null, so a missing or unparsable cache is
		// read again on every call.
		if (mGuestInfo == null) {
			String json = PrefsUtil.getCommonStringPrefs("flag_guest_user_info", "");
			if (StringUtil.isNotNull(json)) {
				GuestUserContent content = JsonUtil.fromJson(json, GuestUserContent.class);
				if (content != null) {
					mGuestInfo = content.guest;
				}
			}
		}
		return mGuestInfo;
	}

	public void updateGuestInfo(GuestInfo guestInfo) {
		// Changes the in-memory copy only. The stored JSON is left as is, so a new process starts
		// from the stored value.
		mGuestInfo = guestInfo;
	}

	/** uid 是否为当前游客身份的 id */
	public boolean isCurrentGuestUser(String uid) {
		GuestInfo guestInfo = getGuestInfo();
		// A null or empty uid never matches.
		return guestInfo != null && StringUtil.isNotNull(uid) && uid.equals(guestInfo.id);
	}
}
