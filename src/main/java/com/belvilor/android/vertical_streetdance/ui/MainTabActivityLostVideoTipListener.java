/*
 * Click listener that holds one dialog and passes it, together with the clicked view, to
 * MainTabActivity's static _lambda$showLostVideoTip$1.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.view.View;

import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

/**
 * Click listener that calls MainTabActivity's showLostVideoTip handler with the captured dialog.
 */
final class MainTabActivityLostVideoTipListener implements View.OnClickListener {
	private final CommonDialog dialog;

	private MainTabActivityLostVideoTipListener(final CommonDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Each call returns a new listener bound to the given dialog.
	 */
	public static View.OnClickListener create(final CommonDialog dialog) {
		return new MainTabActivityLostVideoTipListener(dialog);
	}

	@Override
	public void onClick(final View view) {
		MainTabActivity._lambda$showLostVideoTip$1(dialog, view);
	}
}
