/*
 * Base class for native player implementations: it holds the hosting activity, a controller and
 * the play view, which subclasses assign. getPlayView returns the stored view, toggling forwards
 * to the controller, and initRequestedOrientation may switch the activity to sensor rotation based
 * on the signed-in user's preferences.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.content.pm.ActivityInfo;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.player.NativePlayer;
import com.belvilor.android.vertical_streetdance.player.mc.NativePlayController;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;

public abstract class BaseNativePlayView implements NativePlayer {

	protected PlayActivity mPlayActivity;
	protected NativePlayController mNativeController;
	protected PlayView mPlayView;

	@Override
	public PlayView getPlayView() {
		return mPlayView;
	}

	@Override
	public void toggleMediaControlsVisiblity() {
		// The controller may not be assigned yet, so toggling before then does nothing.
		if (mNativeController != null) {
			mNativeController.toggleMediaControlsVisibility();
		}
	}

	/**
	 * Requires mPlayActivity to be set. If the session throws IllegalUserException, the
	 * orientation is left unchanged and the error is only logged.
	 */
	protected void initRequestedOrientation() {
		try {
			UserInfo ui = Session.getInstance().getUserInfo();
			// Skips the call when the activity is already on sensor rotation. A missing preference
			// counts as enabled because the default is true.
			if (mPlayActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR
					&& PrefsUtil.getProfileBooleanPrefs(ui, "flag_pre_auto_rotate", true)) {
				mPlayActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}
	}
}
