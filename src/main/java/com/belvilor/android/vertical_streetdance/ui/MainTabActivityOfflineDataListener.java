/*
 * Dialog button listener that holds one UserInfo and passes it, along with the dialog and the
 * button index, to MainTabActivity's static _lambda$showOfflineData$2.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.DialogInterface;

import com.belvilor.android.framework.store.model.UserInfo;

/**
 * Dialog button listener that calls MainTabActivity's showOfflineData handler with the captured
 * user info.
 */
final class MainTabActivityOfflineDataListener implements DialogInterface.OnClickListener {
	private final UserInfo info;

	private MainTabActivityOfflineDataListener(UserInfo info) {
		this.info = info;
	}

	/**
	 * Each call returns a new listener; the info is fixed at this point.
	 */
	public static DialogInterface.OnClickListener create(UserInfo info) {
		return new MainTabActivityOfflineDataListener(info);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainTabActivity._lambda$showOfflineData$2(info, dialog, which);
	}
}
