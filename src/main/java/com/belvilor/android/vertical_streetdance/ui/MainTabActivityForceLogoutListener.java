/*
 * Click listener that holds one dialog and passes it, together with the clicked view, to
 * MainTabActivity's static _lambda$showForceLogoutDialog$3.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.view.View;

import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

/**
 * Click listener that calls MainTabActivity's showForceLogoutDialog handler with the captured
 * dialog.
 */
final class MainTabActivityForceLogoutListener implements View.OnClickListener {
	private final CommonDialog dialog;

	private MainTabActivityForceLogoutListener(CommonDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Each call returns a new listener bound to the given dialog.
	 */
	public static View.OnClickListener create(CommonDialog dialog) {
		return new MainTabActivityForceLogoutListener(dialog);
	}

	@Override
	public void onClick(View view) {
		MainTabActivity._lambda$showForceLogoutDialog$3(dialog, view);
	}
}
